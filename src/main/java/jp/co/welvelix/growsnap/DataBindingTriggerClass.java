/*
 * Declares an empty public class with no fields or methods.
 */
package jp.co.welvelix.growsnap;

public class DataBindingTriggerClass {
}
