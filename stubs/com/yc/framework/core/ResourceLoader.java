package com.yc.framework.core;

import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the J2ME-on-Android framework's resource loader (com.yc.framework.core), which is
 * not available. It opens "/bin/..." from the class path, the same place Image.createImage reads
 * through CoreManager's emulator context.
 */
public final class ResourceLoader {

	public static final ResourceLoader instance = new ResourceLoader();

	public InputStream openStream(String path) throws IOException {
		InputStream in = CoreManager.openResource(path);
		if (in == null) {
			throw new FileNotFoundException(path);
		}
		return new FilterInputStream(in) {
			// Skips all n bytes unless the stream ends first: the game's readers ignore what
			// skip returns.
			@Override
			public long skip(long n) throws IOException {
				long skipped = 0;
				while (skipped < n) {
					long step = super.skip(n - skipped);
					if (step <= 0) {
						if (read() < 0) {
							break;
						}
						step = 1;
					}
					skipped += step;
				}
				return skipped;
			}
		};
	}
}
