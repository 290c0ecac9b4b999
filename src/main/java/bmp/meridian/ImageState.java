/*
 * Plain holder for four float bounds: bottom, left, right, top.
 */
package bmp.meridian;

   class ImageState{
	  float bottom;
	  float left;
	  float right;
	  float top;
}
