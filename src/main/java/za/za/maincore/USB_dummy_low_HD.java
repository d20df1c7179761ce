package za.za.maincore;



/**
 * Has no fields or methods, so it carries no behaviour.
 */
public class USB_dummy_low_HD {

}
