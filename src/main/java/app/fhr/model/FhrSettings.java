/*
 * Empty class with no fields or methods, so instances carry no state.
 */
package app.fhr.model;

public class FhrSettings {

}
