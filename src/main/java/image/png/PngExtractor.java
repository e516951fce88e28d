/*
 * PNG extractor that wraps an L_2 built with 35152, 2 and "image/png", and forwards a, h, k and l
 * to it unchanged. release is empty, so this class never releases the wrapped L_2.
 */
package image.png;

import G6.I_2;
import G6.L_2;
import G6.p_2;
import G6.q_2;
import G6.r;

import java.io.IOException;

public final class PngExtractor implements p_2 {

  // 35152 is 0x8950, the first two bytes of the PNG file signature.
  private final L_2 extractor =
      new L_2(35152, 2, "image/png");

  @Override
  public void release() {}

  @Override
  public void a(long position, long timeUs) {
    extractor.a(position, timeUs);
  }

  @Override
  public void h(r output) {
    extractor.h(output);
  }

  @Override
  public boolean k(q_2 input) throws IOException {
    return extractor.k(input);
  }

  @Override
  public int l(q_2 input, I_2 seekPosition) throws IOException {
    return extractor.l(input, seekPosition);
  }
}
