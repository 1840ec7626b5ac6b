/*
 * Reads a file line by line through a direct byte buffer and decodes each line as UTF-8 into a
 * reused char buffer. Call open first. advance allocates the buffer and fills it on first use or
 * after seek. It then scans forward to the next CR, LF or CR LF and records the line's byte bounds
 * in lineStart and lineEnd. readLine decodes exactly those bytes without moving the scan position,
 * and getPosition gives the file offset of the line's first byte.
 */
package com.talrino.dict;

import com.talrino.util.DebugLog;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class BufferedLineReader {
   private RandomAccessFile file;
   /**
    * Total file size, used to recognise an unterminated last line and the end of input.
    */
   long fileLength = 0L;
   private FileChannel channel;
   private ByteBuffer buffer;
   private CharsetDecoder decoder;
   private CharBuffer charBuffer;
   /**
    * File offset of buffer index 0, so bufferOffset plus an index gives an absolute file offset.
    */
   private long bufferOffset = 0L;
   /**
    * Valid bytes in the buffer, including any carried-over tail.
    */
   private int bytesRead = 0;
   /**
    * Buffer index where the current line starts; -1 means the buffer holds no usable data, so the
    * next advance must fill it first.
    */
   private int lineStart = -1;
   private int lineEnd = 0;
   private int bufferSize = 50000;
   private byte[] carryOver = new byte[100];
   /**
    * readLine saves the scan position and limit here and restores them after decoding.
    */
   private int savedPosition = -1;
   private int savedLimit = -1;

   public final boolean open(String path, String mode) {
      try {
         this.file = new RandomAccessFile(path, mode);
         this.channel = this.file.getChannel();
         this.fileLength = this.file.length();
         this.decoder = Charset.forName("UTF-8").newDecoder();
         this.charBuffer = CharBuffer.allocate(100);
         return true;
      } catch (Throwable e) {
         DebugLog.logError(DictConstants.TAG, e);
         return false;
      }
   }

   /**
    * Refills the buffer from the channel's current position. With carry > 0, the last carry bytes
    * (an unfinished line) move to the front and new data is read after them. For example, with
    * bytesRead 50000 and lineStart 49980, the 20 tail bytes land at indices 0..19 and reading
    * starts at index 20. Returns false if the read returns zero bytes or throws.
    */
   private boolean fill(int carry) {
      boolean filled = false;

      try {
         this.buffer.position(0);
         this.buffer.limit(this.bufferSize);
         if(carry != 0) {
            // keep the unfinished tail of the previous block at the start of the buffer
            if(this.carryOver.length < carry) {
               this.carryOver = new byte[carry];
            }

            byte[] tail = this.carryOver;
            this.buffer.position(this.bytesRead - carry);
            this.buffer.get(tail, 0, carry);
            this.buffer.position(0);
            this.buffer.put(tail, 0, carry);
            this.buffer.position(carry);
         }

         // Taken before the read moves the channel; subtracting carry makes index 0 map to the
         // file position of the carried bytes.
         this.bufferOffset = this.channel.position() - (long)carry;
         this.bytesRead = this.channel.read(this.buffer);
         if(this.bytesRead != 0) {
            this.bytesRead += carry;
            this.buffer.position(0);
            this.buffer.limit(this.bytesRead);
            filled = true;
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return filled;
   }

   /**
    * Finds the end of the next line, starting at the buffer position. Running past the buffer
    * limit throws BufferUnderflowException, which is handled below. Returns false once the line
    * start is at or past the end of the file.
    */
   private boolean scanLine() {
      boolean found = false;

      while(true) {
         this.lineStart = this.buffer.position();
         if((long)this.lineStart + this.bufferOffset >= this.fileLength) {
            return found;
         }

         try {
            boolean lineDone = false;

            do {
               byte current = this.buffer.get();
               if(current == 13) {
                  this.lineEnd = this.buffer.position() - 1;
                  lineDone = true;
                  // Peeks at the byte after a CR so that CR LF counts as one terminator; any other
                  // byte is stepped back over.
                  if(this.buffer.get() != 10) {
                     this.buffer.position(this.buffer.position() - 1);
                  }
               } else if(current == 10) {
                  this.lineEnd = this.buffer.position() - 1;
                  lineDone = true;
               }
            } while(!lineDone);

            found = true;
            break;
         } catch (Throwable e) {
            // If the buffer already ends at the file's last byte, the unterminated final line ends
            // where the scan stopped.
            if(this.bufferOffset + (long)this.bytesRead == this.fileLength) {
               this.lineEnd = this.buffer.position();
               found = true;
               break;
            }

            // Otherwise the partial line's bytes are carried into a fresh fill and the scan
            // restarts from buffer index 0.
            if(!this.fill(this.bytesRead - this.lineStart)) {
               break;
            }
         }
      }

      return found;
   }

   public final long getPosition() {
      return this.bufferOffset + (long)this.lineStart;
   }

   /**
    * Decodes bytes lineStart..lineEnd, without the terminator. UTF-8 never gives more chars than
    * bytes, so a capacity of the byte length is enough. The returned buffer is reused by the next
    * call, so copy its contents to keep them.
    */
   public final CharBuffer readLine() {
      int length = this.lineEnd - this.lineStart;
      this.savedPosition = this.buffer.position();
      this.savedLimit = this.buffer.limit();
      this.buffer.position(this.lineStart);
      this.buffer.limit(this.lineEnd);
      if(this.charBuffer.capacity() < length) {
         this.charBuffer = CharBuffer.allocate(length);
      }

      this.charBuffer.position(0);
      this.charBuffer.limit(length);
      this.decoder.decode(this.buffer, this.charBuffer, false);
      if(this.savedPosition >= 0) {
         if(this.savedLimit >= 0) {
            this.buffer.limit(this.savedLimit);
         }

         this.buffer.position(this.savedPosition);
         this.savedPosition = -1;
         this.savedLimit = -1;
      }

      // The char count can be smaller than the byte count; "né" is 3 bytes but 2 chars.
      length = this.charBuffer.position();
      this.charBuffer.position(0);
      this.charBuffer.limit(length);
      return this.charBuffer;
   }

   public final boolean advance() {
      boolean found = false;
      if(this.buffer == null) {
         this.buffer = ByteBuffer.allocateDirect(this.bufferSize);
      }

      // Fills only on the first call or after seek (lineStart < 0); otherwise scanning continues
      // after the previous terminator.
      if(this.lineStart >= 0 || this.fill(0)) {
         found = this.scanLine();
      }

      return found;
   }

   /**
    * Moves the channel and sets lineStart to -1 so that the next advance refills from the new
    * position. Returns false if positioning throws.
    */
   public final boolean seek(long position) {
      boolean moved = false;

      try {
         this.channel = this.channel.position(position);
         this.lineStart = -1;
         moved = true;
      } catch (Throwable e) {
         ;
      }

      return moved;
   }
}
