/*
 * Defines image filters, each with a type and mode pair, a 3x3 colour matrix and a Float4 offset.
 * The shorter constructors chain to the full one, so a missing matrix defaults to an identity
 * Matrix3f and a missing offset to a zero Float4. Every constant's type and mode pair is distinct.
 */
package com.raltatec.ourphotoalbum.gallery.fullscreen;

import android.renderscript.Float4;
import android.renderscript.Matrix3f;

enum FilterEnum {

	RESET(0,0),
	//EFFECTS
	CONTRAST(2,1),
	BRIGHTNESS(2,2),
	SEPIA(1,3,new Matrix3f(new float[]{
			0.393f, 0.349f, 0.272f,
			0.769f, 0.686f, 0.534f,
			0.189f, 0.168f, 0.131f		
			})),
	GREYSCALE(1,1,new Matrix3f(new float[]{
			0.3086f, 0.3086f, 0.3086f,
			0.6094f, 0.6094f, 0.6094f,
			0.0820f, 0.0820f, 0.0820f
	})),
	BLACK_AND_WHITE(1,4,new Matrix3f(new float[]{
			1.5f, 1.5f, 1.5f,
			1.5f, 1.5f, 1.5f,
			1.5f, 1.5f, 1.5f	
	}),new Float4(-1f, -1f, -1f, 0f)),
	POLAROID(1,5,new Matrix3f(new float[]{
		1.438f,   -0.062f,   -0.062f,
		-0.122f,    1.378f,   -0.122f,
		-0.016f,   -0.016f,    1.483f		
	}), new Float4(-0.03f, 0.05f, -0.02f, 0f)),
	SATURATE(2,3),		
	BLUR(3,1),
	SHARPEN(3,2),
	  INVERT(1, 2, new Matrix3f(new float[] {
      -1f, 0f, 0f,
      0f, -1f, 0f,
      0f, 0f, -1f
  }), new Float4(1f, 1f, 1f, 0f)),
	;
	
	/**
	 * The fields are public and mutable, so any change made through a constant is seen by every
	 * user of that constant.
	 */
	public int type;
	public int mode;
	public Matrix3f colorMatrix;
	public Float4 add;
	
	FilterEnum(int type,int mode){
		this(type,mode,new Matrix3f());
	}
	
	FilterEnum(int type,int mode, Matrix3f colorMatrix){
		this(type,mode,colorMatrix, new Float4());
	}
	
	FilterEnum(int type,int mode, Matrix3f colorMatrix, Float4 add){
		this.type = type;
		this.mode = mode;
		this.colorMatrix = colorMatrix;
		this.add = add;
	}
	

	
}
