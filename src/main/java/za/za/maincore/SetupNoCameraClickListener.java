/*
 * Click handler that opens the no-camera setup from settings, passing along the fragment's context
 * and handler.
 */
package za.za.maincore;

import am.amz.archivez.MySettingsActivity;

import android.view.View;

class SetupNoCameraClickListener implements View.OnClickListener
{

    final MyPlaceholderFragment fr;
    SetupNoCameraClickListener(MyPlaceholderFragment f) {fr=f;}

    @Override
    public void onClick(View v)
    {
        MySettingsActivity.on_setup_no_camera(fr.mcontext, fr.mHandler);
    }
}
