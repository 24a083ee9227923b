package com.melvenix.android.glide.common;

/**
 * Progress callback for downloads. getGranualityPercentage sets how often onProgress is called.
 */
public abstract interface UIProgressListener
{

  /**
   * Control how often the listener needs an update.
   * @return in percentage (0.2 = call {@link #onProgress} around every 0.2 percent of
   * progress)
   * 控制监听器的更新频率
   */
  float getGranualityPercentage();

  /**
   * @param bytesRead
   * @param contentLength Content-Length
   */
  void onProgress(long bytesRead , long contentLength );
}
