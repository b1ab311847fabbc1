/*
 * Declares native H.264 decoder calls and loads their library when the class initializes.
 */
package h264.com;

import android.util.Log;

public class VView {
	public native int InitDecoder(int width, int height);
	public native int DecoderNal(byte[] in, int insize, byte[] out);
	public native int UninitDecoder();
	static{
		// A load failure is only logged, so later native calls throw UnsatisfiedLinkError.
		try{
			System.loadLibrary("H264Android");
		}catch (UnsatisfiedLinkError e) {
			Log.e("jni", "加载jni失败");
			e.printStackTrace();
		}
	}
}
