// Stand-in for Fresco (com.facebook.fresco) DraweeController: the type only.
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
