/*
 * Wraps a platform Image and keeps its width and height. load first asks Image.createImage for
 * fileName directly. If that throws, it opens path plus fileName through Connector and decodes the
 * bytes it reads. It returns 0 on success and 5 on failure.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Image;

public class Picture {
	public int width, height;
	public Object image;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Point centerIn(Rect rect) {
		return new Point(rect.min.x + (rect.width() - getWidth()) / 2,
				rect.min.y + (rect.height() - getHeight()) / 2);
	}

	public Picture() {
		image = null;
	}

	public void release() {
		if (image != null) {
			image = null;
		}
	}

	/**
	 * When the content length is known, exactly that many bytes are read. When it is -1, the
	 * stream is read in 32-byte chunks until read returns nothing more. Both streams are closed in
	 * finally, even when reading or decoding throws.
	 */
	private Image loadImage(String fileName) throws IOException {
		ContentConnection conn = (ContentConnection) Connector.open(fileName);
		DataInputStream istr = null;
		Image image = null;

		try {
			istr = conn.openDataInputStream();
			byte[] imgData = null;
			int len = (int) conn.getLength();

			// "If the content length is not available, the method returns -1."
			// -- docs
			if (len == -1) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(64);

				byte[] buf = new byte[32];
				int bytesRead;
				while ((bytesRead = istr.read(buf)) > 0) {
					baos.write(buf, 0, bytesRead);
				}

				imgData = baos.toByteArray();
				baos.close();
			} else {
				imgData = new byte[len];
				istr.readFully(imgData);
			}

			image = Image.createImage(imgData, 0, imgData.length);
		} finally {
			if (istr != null) {
				istr.close();
			}

			if (conn != null) {
				conn.close();
			}
		}

		return image;
	}

	/**
	 * Any earlier image is dropped first. width and height are updated only on the path that
	 * returns 0.
	 */
	public int load(String fileName, String path) {
		if (image != null)
			release();

		try {
			image = Image.createImage(fileName);
		}

		catch (Exception e) {
			try {
				image = loadImage(path + fileName);
			} catch (Exception eResource) {
				return 5;
			}

			// This size check only covers the fallback load; a direct createImage result goes
			// straight on to the size fields.
			if (image == null || ((Image) image).getWidth() <= 0
					|| ((Image) image).getHeight() <= 0)
				return 5;
		}

		width = ((Image) image).getWidth();
		height = ((Image) image).getHeight();
		return 0;
	}
}
