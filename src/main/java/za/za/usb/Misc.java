/*
 * Empty class with no fields or methods.
 */
package za.za.usb;

public class Misc {

}
