package RalriTia;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class GetSessionImage extends HttpServlet
{
	public final static void getImage(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		byte [] image = (byte [])null;
		String failureReason = null;
		
		// Passing false means a missing session is reported, not created.
		HttpSession session = request.getSession(false);
		if (session != null)
		{
			//
			// Either the "img" parameter of the URL, or the last part of the servlet path is
			// used as the session image key.
			//
			String imageKey = request.getParameter("img");
			if (imageKey == null)
			{
				//
				// The last part of the servlet path, without its file (dot) extension, is the
				// image key.
				//
				String path = request.getServletPath();
				int start = path.lastIndexOf('/') + 1;
				int end = path.lastIndexOf('.');
				// A dot before the last slash, or no dot, means there is no extension, so the
				// whole last part is the key; "/a/chart1.png" gives "chart1".
				if ((end == -1) || (end <= start))
					end = path.length();
				imageKey = path.substring(start, end);
			}
			
			//
			// Finally use the imagekey and look up the session. 
			//
			image = (byte [])session.getAttribute(imageKey);
			if (image == null)
				failureReason = "Session image not found";
		}
		else
			failureReason = "No existing HTTP session";

		//
		// To return the image, just write it out
		//
		if (failureReason == null)
			writeImage(request, response, image);
		else {
			//
			// In case of failure, write an HTML error message
			//
			String text = "<html><body><b>Unable to retrieve image</b><br>" + failureReason +
			        "</body></html>";
			// The error page is sent without setting a content type.
			response.getOutputStream().write(text.getBytes());
		}		
	}

	/**
	 * This method outputs an image in PNG, JPG, GIF, BMP, WBMP or SVG format.
	 * @param request the HTTP request
	 * @param response the HTTP response
	 * @param image the image to output
	 * @throws IOException
	 */
	final static void writeImage(HttpServletRequest request, HttpServletResponse response, byte [] image)
		throws IOException
	{
		//
		// Guess image type from the image header
		//
		String mimeType = "text/html; charset=utf-8";
		String stype = (request != null) ? request.getParameter("stype") : null;

		// Shorter images get no type check and go out as text/html.
		if (3 <= image.length)
		{
			int b0 = image[0] & 0xff;
			int b1 = image[1] & 0xff;
			int b2 = image[2] & 0xff;
	
			if ((b0 == 0x47) && (b1 == 0x49))
				mimeType = "image/gif";
			else if ((image[1] == 0x50) && (b2 == 0x4E))
				mimeType = "image/png";
			else if ((b0 == 0x42) && (b1 == 0x4D))
				mimeType = "image/bmp";
			else if ((b0 == 0xFF) && (b1 == 0xD8))
				mimeType = "image/jpeg";
			else if ((b0 == 0) && (b1 == 0))
				mimeType = "image/vnd.wap.wbmp";
			else if ((stype != null) && (".svg".equals(stype)))
				mimeType = "image/svg+xml";
	
			// A gzip header sets the encoding, and this can stack with any of the types found
			// above.
			if ((b0 == 0x1F) && (b1 == 0x8B))
				response.setHeader("Content-Encoding", "gzip");
		}

		response.setContentType(mimeType);

		//
		// Optional file name supplied by the "filename" parameter
		//
		if (request != null)
		{
			String filename = request.getParameter("filename");
			if (!MathUtil.isEmpty(filename))
				response.setHeader("Content-Disposition", "inline;filename=" + filename.replace('\r', ' ').replace('\n', ' '));
		}

		//
		// Finally send the image to output
		//
		response.getOutputStream().write(image);
	}
	
	/**
	 * Handles HTTP GET requests by returning the session image
	 * @param request the HTTP request
	 * @param response the HTTP response
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		getImage(request, response);
	}
}
