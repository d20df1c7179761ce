/* Stand-in for the ffmpeg libraries avcodec, avformat, avutil and swscale: ClassNat loads them by name;
   the stand-in decoder in play.c needs nothing from them. Not ffmpeg. */
int stub_empty;
