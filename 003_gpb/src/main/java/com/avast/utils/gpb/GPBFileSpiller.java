/*
 * Declares an empty class with no fields or methods.
 */
package com.avast.utils.gpb;

public class GPBFileSpiller {
}
