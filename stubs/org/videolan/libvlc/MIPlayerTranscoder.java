// Stand-in for the libVLC-based transcoder (part of the player engine, not rebuilt). It cannot
// join or convert video files, so every job ends with onError and the input is left as it is.
package org.videolan.libvlc;

public class MIPlayerTranscoder {
    public enum TrancoderType { TYPE_TRANSTO_COMBINE_FILES }

    public interface onCompletionListener {
        void onCompletion();
    }

    public interface onErrorListener {
        void onError();
    }

    private onErrorListener mOnErrorListener;

    public MIPlayerTranscoder(TrancoderType type) {
    }

    public void setInputOutput(String inputPath, String outputPath) {
    }

    public void setOnCompletionListener(onCompletionListener listener) {
    }

    public void setOnErrorListener(onErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void transcoderVideo() {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError();
        }
    }
}
