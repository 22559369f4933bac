package pl.droidsonroids.gif;

public final class R {
	public static final class styleable {
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;
		public static final int[] GifTextureView = new int[] {
				0x7f0300e1, 0x7f030101
		};
		public static final int GifView_freezesAnimation = 0;
		public static final int[] GifView = new int[] {
				0x7f0300df
		};
	}

	public static final class attr {
		public static final int freezesAnimation = 0x7f0300df;
		public static final int gifSource = 0x7f0300e1;
		public static final int isOpaque = 0x7f030101;
	}

}
