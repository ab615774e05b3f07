/*
 * A MIME body part that writes itself out and reports a length.
 */
package com.elririo.httpclient.multipart;

import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Interface for a MIME body part
 */
public interface BodyPart {

  /**
   * Receives both a text writer and a raw byte stream to write to.
   */
  void writeBodyPart(final PrintWriter writer, final OutputStream out, final String charset,
      final boolean multiPart) throws Exception;

  long getLength();
}
