/*
 * Lets callers set the written-byte count of a ByteArrayOutputStream directly.
 */
package com.altadex.subview.camera;

import java.io.ByteArrayOutputStream;

public class ResizableByteArrayOutputStream
		extends ByteArrayOutputStream
{
	public void resize(int newSize)
	{
		this.count = newSize;
	}
}
