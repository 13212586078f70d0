/*
 * Wraps an input stream and passes every call through to it unchanged, giving image streams their
 * own type.
 */
package com.dorlavan.adsdk.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * 资源和网络图片的输入流
 */
public class ResourceInputStream extends FilterInputStream {

	public ResourceInputStream(InputStream in) {
		super(in);
	}
}
