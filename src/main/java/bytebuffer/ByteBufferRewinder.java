/*
 * Lets Glide read a ByteBuffer again from its start. The Factory wraps each buffer in a rewinder,
 * and rewindAndGet resets the position to zero and returns that same buffer object, so each later
 * read sees the whole content.
 */
package bytebuffer;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
   private final ByteBuffer buffer;

   public ByteBufferRewinder(ByteBuffer buffer) {
      this.buffer = buffer;
   }

   @Override
   public void cleanup() {
   }

   @Override
   public ByteBuffer rewindAndGet() {
      // Called through Buffer so that Buffer.position(int) is the method used
      ((Buffer) this.buffer).position(0);
      return this.buffer;
   }

   public static class Factory implements DataRewinder.Factory<ByteBuffer> {
      @Override
      public Class<ByteBuffer> getDataClass() {
         return ByteBuffer.class;
      }

      @Override
      public DataRewinder<ByteBuffer> build(ByteBuffer data) {
         return new ByteBufferRewinder(data);
      }
   }
}
