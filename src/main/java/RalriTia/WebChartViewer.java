package RalriTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * A class that can be used in servlets and JSP pages to display charts
 * and dynamic image maps.
 */
public class WebChartViewer
{
    /////////////////////////////////////////////////////////////////////
    // Private constants
    /////////////////////////////////////////////////////////////////////

    // The compression level to use when compressing the image maps
    private final int compressionLevel = 4;

    /////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////

    ///
    /// <summary>
    ///	Constructs a WebChartViewer.
    /// </summary>
    /// <param name="request">The HttpServletRequest for the HTTP request.</param>
    /// <param name="chartId">The ID for the chart to be placed in this viewer.</param>
    ///
    public WebChartViewer(HttpServletRequest request, String chartId)
    {
        // State variables
        m_request = request;
        // A null id becomes the empty string, so the derived names become, for example,
        // "_JsChartViewerState" and "map_".
        m_chartId = (chartId == null) ? "" : chartId;

        // Get user state
        if (m_request != null)
        {
            // The hidden field written by renderHTML posts back under this name, which is how the
            // client's view state returns to the server.
            String serializedState = request.getParameter(m_chartId + "_JsChartViewerState");
            if (serializedState != null)
                parseViewState(serializedState);
        }
    }

    ///
    /// <summary>
    ///	Constructs a WebChartViewer.
    /// </summary>
    /// <param name="pageContext">The PageContext for the HTTP request.</param>
    /// <param name="chartId">The ID for the chart to be placed in this viewer.</param>
    ///
    public WebChartViewer(PageContext pageContext, String chartId)
    {
        this((HttpServletRequest)pageContext.getRequest(), chartId);
    }

    /////////////////////////////////////////////////////////////////////
    // Public properties
    /////////////////////////////////////////////////////////////////////

    ///
    /// <summary>
    ///	Gets the HttpServletRequest object for the current HTTP request
    /// </summary>
    /// <value>
    ///	The HttpServletRequest object for the current HTTP request.
    /// </value>
    ///
    public HttpServletRequest getRequest()
    {
        return m_request;
    }

    ///
    /// <summary>
    ///	Gets the ID of the chart in this viewer.
    /// </summary>
    /// <value>
    ///	The ID of the chart in this viewer.
    /// </value>
    ///
    public String getId()
    {
        return m_chartId;
    }

    ///
    /// <summary>
    ///	Gets the URL for the image in the WebChartViewer.
    /// </summary>
    /// <value>
    ///	The URL for the image in the WebChartViewer.
    /// </value>
    ///
    public String getImageUrl()
    {
        return m_imageUrl;
    }

    ///
    /// <summary>
    ///	Sets the URL for the image in the WebChartViewer.
    /// </summary>
    /// <value>
    ///	The URL for the image in the WebChartViewer.
    /// </value>
    ///
    public void setImageUrl(String imageUrl)
    {
        m_imageUrl = imageUrl;
    }

    ///
    /// <summary>
    ///	Gets the image map for the image in the WebChartViewer
    /// </summary>
    /// <value>
    ///	The image map for the image in the WebChartViewer
    /// </value>
    ///
    public String getImageMap()
    {
        return m_imageMap;
    }

    ///
    /// <summary>
    ///	Sets the image map for the image in the WebChartViewer
    /// </summary>
    /// <value>
    ///	The image map for the image in the WebChartViewer
    /// </value>
    ///
    public void setImageMap(String imageMap)
    {
        m_imageMap = imageMap;
    }

    /////////////////////////////////////////////////
    // Chart metrics attributes. These are set after drawing.
    /////////////////////////////////////////////////

    ///
    /// <summary>
    ///	Gets the serialized chart model.
    /// </summary>
    /// <value>
    ///	The serialized chart model.
    /// </value>
    ///
    public String getChartModel()
    {
        return m_chartModel;
    }

    ///
    /// <summary>
    ///	Sets the serialized chart model.
    /// </summary>
    /// <value>
    ///	The serialized chart model. If null (the default), no chart model
    ///	is written to the page.
    /// </value>
    ///
    public void setChartModel(String chartModel)
    {
        m_chartModel = chartModel;
    }

    ///
    /// <summary>
    ///	Gets the chart metrics.
    /// </summary>
    /// <value>
    ///	The encoded chart metrics.
    /// </value>
    ///
    public String getChartMetrics()
    {
        return m_chartMetrics;
    }

    ///
    /// <summary>
    ///	Sets the chart metrics.
    /// </summary>
    /// <value>
    ///	The encoded chart metrics. If null(the default), the chart metrics
    ///	are all set to zeros.
    /// </value>
    ///
    public void setChartMetrics(String chartMetrics)
    {
        m_chartMetrics = chartMetrics;
        // Null resets every metric to zero. A non-null string only changes the fields it names;
        // the others keep their old values.
        if (chartMetrics == null)
        {
            heightMetric = 0;
            widthMetric = 0;
            viewPortHeightMetric = 0;
            viewPortWidthMetric = 0;
            viewPortTopMetric = 0;
            viewPortLeftMetric = 0;
            return;
        }

        int keyStart = 0;
        // A metric needs at least three characters ("k=n"), so a shorter tail ends the loop. For
        // example, "w=600&h=400&vl=50&vt=30&vw=500&vh=300" sets width 600, height 400 and a view
        // port at (50,30) of size 500x300.
        while (keyStart < chartMetrics.length() - 2)
        {
            int keyEnd = chartMetrics.indexOf('=', keyStart);
            if (keyEnd == -1)
                break;

            int sepPos = chartMetrics.indexOf('&', keyEnd);
            if (sepPos == -1)
                sepPos = chartMetrics.length();
            // A value that is not an integer throws NumberFormatException out of this setter.
            // Fields parsed before that point keep their new values.
            int number = Integer.parseInt(chartMetrics.substring(keyEnd + 1, sepPos));

            // Only the first character of a key, or the first two for keys starting with 'v',
            // decides the field. Unknown keys are parsed and then ignored.
            switch (chartMetrics.charAt(keyStart))
            {
            case 'w':
                widthMetric = number;
                break;
            case 'h':
                heightMetric = number;
                break;
            case 'v':
                switch (chartMetrics.charAt(keyStart + 1))
                {
                case 'l':
                    viewPortLeftMetric = number;
                    break;
                case 't':
                    viewPortTopMetric = number;
                    break;
                case 'w':
                    viewPortWidthMetric = number;
                    break;
                case 'h':
                    viewPortHeightMetric = number;
                    break;
                }
                break;
            }

            keyStart = sepPos + 1;
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Private variables
    /////////////////////////////////////////////////////////////////////

    // The HttpServletRequest
    private HttpServletRequest m_request;

    // The ID of the chart in this viewer.
    private String m_chartId;

    // The URL for the image in the WebChartViewer.
    private String m_imageUrl;

    // The image map of the chart in the WebChartViewer.
    private String m_imageMap;

    // Serialized chart model
    private String m_chartModel;

    // The encoded drawing metrics
    private String m_chartMetrics;

    // The left coord of the graph area
    private int viewPortLeftMetric;

    // The top coord of the graph area
    private int viewPortTopMetric;

    // The width of the graph area
    private int viewPortWidthMetric;

    // The height of the graph area
    private int viewPortHeightMetric;

    // The width of the chart image
    private int widthMetric;

    // The height of the chart image
    private int heightMetric;

    /////////////////////////////////////////////////////////////////////
    // Private methods
    /////////////////////////////////////////////////////////////////////

    /// <summary>
    /// A helper class for stream compression.
    /// </summary>
    private static class GZOutputStream extends java.util.zip.GZIPOutputStream
    {
        ///
        /// <summary>
        /// Constructor.
        /// </summary>
        ///
        GZOutputStream(OutputStream s) throws IOException { super(s); }

        ///
        /// <summary>
        /// Sets the compression level.
        /// </summary>
        /// <param name="level"> The compression level.</param>
        ///
        void setCompressionLevel(int level)
        {
            // def is the Deflater inside GZIPOutputStream. Its level must be set before any data
            // is written to affect the whole stream.
            def.setLevel(level);
        }
    }

    ///
    /// <summary>
    /// Store an image map in the session.
    /// </summary>
    /// <param name="imageMap"> The image map to store.</param>
    /// <param name="compress"> Whether the image map data should be gzip compressed if the client accepts it.</param>
    ///
    public String makeDelayedMap(String imageMap, boolean compress)
    {
        // Without a request there is no session to store into, so nothing is stored and null is
        // returned.
        if (m_request == null)
            return null;
        byte[] rawMapData;

        String staticUrl = null;
        try
        {
            // Prepare the image map data in HTML format
            String mapData = "<body><!--CD_MAP " + imageMap + " CD_MAP--></body>";
            rawMapData = mapData.getBytes("UTF8");

            // Optionally compress the map data
            if (compress)
            {
                String accept = m_request.getHeader("Accept-Encoding");
                // Compression is applied only when the client lists gzip in Accept-Encoding, so
                // clients that do not accept gzip always get plain bytes.
                if ((accept != null) && (accept.indexOf("gzip") != -1))
                {
                    // The buffer starts at one fifth of the raw size as a guess at the compressed
                    // size; it grows if needed.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream(rawMapData.length / 5);
                    GZOutputStream z = new GZOutputStream(baos);
                    z.setCompressionLevel(compressionLevel);
                    z.write(rawMapData, 0, rawMapData.length);
                    // close() finishes the gzip trailer. Reading baos before this would give
                    // incomplete data.
                    z.close();
                    rawMapData = baos.toByteArray();
                }
            }
        }
        catch (IOException e)
        {
            // On an I/O error, the error text is stored in place of the map, in the same wrapper
            // and uncompressed, so the client still gets a readable response.
            rawMapData = ("<body><!--CD_MAP " + e.toString() + " CD_MAP--></body>").getBytes();
        }

        // Get the HTTPSession
        HttpSession session = m_request.getSession(true);
        // There is one session slot per chart id, so each call replaces the map stored by the
        // previous call for the same chart.
        staticUrl = m_chartId + "_map";

        // Save the image map data
        session.setAttribute(staticUrl, rawMapData);

        // Build the URL parameters for retrieving the stored map, with a unique id
        return "img=" + staticUrl + "&isMap=1&id=" + session.getId() + "_" + Chart.getUniqueId();
    }

    ///
    /// <summary>
    /// Store an image map in the session without compression.
    /// </summary>
    /// <param name="imageMap"> The image map to store.</param>
    ///
    public String makeDelayedMap(String imageMap)
    {
        return makeDelayedMap(imageMap, false);
    }

    ///
    /// <summary>
    /// Encodes the URL with the response (for session tracking) if a response is available.
    /// </summary>
    ///
    private String encodeUrl(HttpServletResponse response, String url)
    {
        if (response != null)
            return response.encodeURL(url);
        return url;
    }

    ///
    /// <summary>
    /// Returns true if the image map is a reference to be loaded later rather than inline HTML.
    /// </summary>
    ///
    private boolean isPendingMapRef(String s)
    {
        // Leading spaces and tabs are skipped. An empty or whitespace-only string counts as inline
        // HTML, not as a reference.
        for (int i = 0; i < s.length(); ++i)
        {
            char ch = s.charAt(i);
            if ((ch == ' ') || (ch == 9))
                continue;
            else if (ch == '<')
                return false;
            else
                return true;
        }
        return false;
    }

    ///
    /// <summary>
    /// Returns the call back URL.
    /// </summary>
    /// <returns> the call back URL.</returns>
    ///
    private String buildCallbackUrl(HttpServletResponse response, String urlParameters)
    {
        String requestQuery = (m_request != null) ? m_request.getQueryString() : null;
        if (requestQuery == null)
            requestQuery = "";

        // Remove existing RalriTiaChartImage or cdLoopBack parameters in the query string
        // This can avoid overly long query string in the URL.
        int abridgePoint1 = requestQuery.indexOf("RalriTiaChartImage");
        int abridgePoint2 = requestQuery.indexOf("cdLoopBack");
        // The query is cut at whichever marker comes first. For example, with
        // "a=1&cdLoopBack=1&RalriTiaChartImage=x", everything from "cdLoopBack" onward is
        // removed.
        int abridgePoint = ((abridgePoint1 != -1) && (abridgePoint2 == -1 || abridgePoint1 <= abridgePoint2)) ? abridgePoint1 : abridgePoint2;
        if (abridgePoint != -1)
            requestQuery = requestQuery.substring(0, abridgePoint);
        else if (requestQuery.length() > 0)
        {
            // A query of more than 258 characters with neither marker is cut to its first 256
            // characters, followed by a fixed two-character suffix, before the new parameters are
            // added.
            if (requestQuery.length() > 258)
                requestQuery = requestQuery.substring(0, 256) + "20";
            requestQuery += "&";
        }
        requestQuery += urlParameters;

        // A '?' is added when the query does not start with one. Single quotes become %27 because
        // the URL is placed inside single-quoted HTML attributes. charAt(0) is safe here because
        // urlParameters is never empty at the call sites shown.
        return encodeUrl(response, ((m_request != null) ? m_request.getRequestURI() : "") +
            replaceChars((requestQuery.charAt(0) != '?') ? '?' + requestQuery : requestQuery, '\'', "%27"));
    }

    ///
    /// <summary>
    /// Returns the HTML code for the image, and for a companion image map (if any).
    /// </summary>
    /// <param name="mainTag"> Optional. Extra HTML attributes in the &lt;img&gt; tag. Default is the empty string.</param>
    /// <returns> the HTML code for the image whose ClientId is m_chartId, the companion image map and
    /// a companion hidden input to hold the WebChartViewerState value.</returns>
    ///
    public String renderHTML(HttpServletResponse response, String mainTag)
    {
        // Pending axes must get their full range before encodeViewState runs below. Otherwise the
        // derived _min/_max custom attributes would not reach the hidden state field.
        applyPendingSyncAxes();

        StringBuffer htmlText = new StringBuffer(2048);

        // The viewer state is stored in a hidden input component.
        String hiddenTag = m_chartId + "_JsChartViewerState";
        htmlText.append("<input type='hidden' id='").append(hiddenTag).append("' name='").append(hiddenTag).append("' value='");
        // '&' is escaped before the quote, so the "&#39;" produced by the second replacement is
        // not escaped again. Both are needed because the value sits inside a single-quoted
        // attribute.
        htmlText.append(replaceChars(replaceChars(encodeViewState(), '&', "&amp;"), '\'', "&#39;"));
        htmlText.append("' />");

        // The call back URL is also stored in a hidden input component.
        hiddenTag = m_chartId + "_callBackURL";
        htmlText.append("<input type='hidden' id='").append(hiddenTag).append("' name='").append(hiddenTag).append("' value='")
            .append(buildCallbackUrl(response, "cdLoopBack=1")).append("' />");

        // The chart model is stored as a JavaScript variable.
        if (!MathUtil.isEmpty(m_chartModel))
        {
            hiddenTag = m_chartId + "_chartModel";
            // m_chartModel is inserted as raw script text, so it must already be a valid
            // JavaScript expression.
            htmlText.append("<script type='text/javascript'>window.").append(hiddenTag).append("=").append(m_chartModel).append(";</script>");
        }

        hiddenTag = "map_" + m_chartId;
        if (!MathUtil.isEmpty(m_imageMap))
        {
            htmlText.append("<map id='").append(hiddenTag).append("' name='").append(hiddenTag).append("'>");
            // A map that does not start with '<' is treated as a URL to be loaded later. In that
            // case the <map> element is written empty, and the URL is passed to the client in the
            // onload handler below.
            boolean isPending = isPendingMapRef(m_imageMap);
            if (!isPending)
                htmlText.append(m_imageMap);
            htmlText.append("</map>");
        }

        // Build the <img> tag for the chart.
        htmlText.append("<img id='").append(m_chartId).append("' src='")
            .append(replaceChars((m_imageUrl == null) ? "" : encodeUrl(response, m_imageUrl), '\'', "%27"))
            .append("' border='0'");
        if (! MathUtil.isEmpty(mainTag))
            htmlText.append(' ').append(mainTag);
        if (! MathUtil.isEmpty(m_imageMap))
        {
            htmlText.append(" usemap='#").append(hiddenTag).append('\'');
            if (isPendingMapRef(m_imageMap))
                htmlText.append(" onload=\"if (!window._jcvPendingMap) window._jcvPendingMap = {}; window._jcvPendingMap[this.id] = '")
                        .append(replaceChars(replaceChars(
                                encodeUrl(response, m_imageMap), '"', "%22"), '\'', "%27"))
                        .append("'; if (window.JsChartViewer) JsChartViewer.loadPendingMap();\"");
        }
        htmlText.append('>');

        return htmlText.toString();
    }

    ///
    /// <summary>
    /// Returns the HTML code for the image, and for a companion image map (if any).
    /// </summary>
    /// <param name="pageContext"> The PageContext for the HTTP request.</param>
    /// <param name="mainTag"> Optional. Extra HTML attributes in the &lt;img&gt; tag. Default is the empty string.</param>
    /// <returns> the HTML code for the image whose ClientId is m_chartId, the companion image map and
    /// a companion hidden input to hold the WebChartViewerState value.</returns>
    ///
    public String renderHTML(PageContext pageContext, String mainTag)
    {
        return renderHTML((HttpServletResponse)pageContext.getResponse(), mainTag);
    }

    ///
    /// <summary>
    /// Returns the HTML code for the image, and for a companion image map (if any).
    /// </summary>
    /// <returns> the HTML code for the image whose ClientId is m_chartId, the companion image map and
    /// a companion hidden input to hold the WebChartViewerState value.</returns>
    ///
    public String renderHTML(HttpServletResponse response)
    {
        return renderHTML(response, null);
    }

    ///
    /// <summary>
    /// Returns the HTML code for the image, and for a companion image map (if any).
    /// </summary>
    /// <param name="pageContext"> The PageContext for the HTTP request.</param>
    /// <returns> the HTML code for the image whose ClientId is m_chartId, the companion image map and
    /// a companion hidden input to hold the WebChartViewerState value.</returns>
    ///
    public String renderHTML(PageContext pageContext)
    {
        return renderHTML((HttpServletResponse)pageContext.getResponse());
    }

    ///
    /// <summary>
    /// Stream the chart data to the output.
    /// </summary>
    ///
    /// <param name="response">the HTTP response.</param>
    /// <param name="chartData">the binary data of the chart.</param>
    /// <returns>Always true.</returns>
    ///
    public static boolean streamChart(HttpServletResponse response, byte[] chartData) throws IOException
    {
        // A null response or null data writes nothing, but the method still returns true.
        if ((response != null) && (chartData != null))
            GetSessionImage.writeImage(null, response, chartData);
        return true;
    }

    ///
    /// <summary>
    /// Stream the chart data to the output.
    /// </summary>
    ///
    /// <param name="pageContext">the PageContext for the current HTTP request.</param>
    /// <param name="chartData">the binary data of the chart.</param>
    /// <returns>Always true.</returns>
    ///
    public static boolean streamChart(PageContext pageContext, byte[] chartData) throws IOException
    {
        return streamChart((HttpServletResponse)pageContext.getResponse(), chartData);
    }

    // Replaces every occurrence of a character with a string.
    private static String replaceChars(String text, char from, String to)
    {
        // A one-character replacement takes the String.replace fast path. Longer replacements are
        // copied character by character.
        if (text.indexOf(from) == -1)
            return text;
        else if ((to.length() - 1) == 0)
            return text.replace(from, to.charAt(0));
        else
        {
            StringBuffer buffer = new StringBuffer(text.length() * 2);
            int textLen = text.length();
            for (int i = 0; i < textLen; ++i)
            {
                char c = text.charAt(i);
                if (c == from)
                    buffer.append(to);
                else
                    buffer.append(c);
            }
            return buffer.toString();
        }
    }


    // Builds the script sent back to the client in a partial update.
    private String buildPartialUpdateScript(HttpServletResponse response, String dynamicUrl, String dynamicMap, String errMsg, int reservedParam)
    {
        StringBuffer buffer = new StringBuffer(1024);
        // Backslashes are escaped first, so the backslashes added for quotes are not doubled. '>'
        // becomes \x3E so the state cannot contain "-->", which would end the surrounding HTML
        // comment early.
        buffer.append("<body><!--CD_SCRIPT this.decodeState(\"")
            .append(replaceChars(replaceChars(replaceChars(
                encodeViewState(), '\\', "\\\\"), '"', "\\\""), '>', "\\x3E"))
            .append("\");");
        if (!MathUtil.isEmpty(errMsg))
        {
            // Quotes, backslashes and line breaks in the message are escaped so it stays one
            // JavaScript string literal.
            buffer.append("imgObj.onUpdateCompleted=function() {this._jcv.msgBox(\"");
            for (int i = 0; i < errMsg.length(); ++i)
            {
                switch (errMsg.charAt(i))
                {
                    case '"': buffer.append("\\\""); break;
                    case '\\': buffer.append("\\\\"); break;
                    case '\n': buffer.append("\\n"); break;
                    case '\r': buffer.append("\\r"); break;
                    default: buffer.append(errMsg.charAt(i)); break;
                }
            }
            buffer.append("\",").append(reservedParam).append(");};");
        }

        // A map reference is fetched by the client through loadImageMap. Inline map HTML is
        // instead embedded after the script as a CD_MAP block; exactly one of the two paths is
        // used.
        boolean hasPendingMap = (!MathUtil.isEmpty(dynamicMap) && isPendingMapRef(dynamicMap));
        if (hasPendingMap)
            buffer.append("imgObj.loadImageMap=function(){JsChartViewer.loadMap(this, '")
                .append(replaceChars(encodeUrl(response, dynamicMap), '\'', "%27")).append("');};");

        // With no image URL, the client is told the partial load produced no new image.
        if (!MathUtil.isEmpty(dynamicUrl))
            buffer.append("imgBuffer.src=\"").append(replaceChars(encodeUrl(response, dynamicUrl), '\"', "%22")).append("\";");
        else
            buffer.append("this.onPartialLoad(false);");

        String savedChartModel = m_chartId + "_pending_chartModel";
        // "{}" is written when there is no model, so the pending model variable is always set to
        // an object.
        buffer.append("window.").append(savedChartModel).append("=").append(MathUtil.isEmpty(m_chartModel) ? "{}" : m_chartModel).append(";");

        buffer.append(" CD_SCRIPT-->");
        if (!hasPendingMap && !MathUtil.isEmpty(dynamicMap))
            buffer.append("<!--CD_MAP ").append(dynamicMap).append(" CD_MAP-->");

        buffer.append("</body>");
        return buffer.toString();
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="response">The HttpServletResponse.</param>
    /// <param name="errMsg">The error message to display. To avoid a popup alert box for error
    /// messages, just leave the error message parameter empty (that is, empty string "" or null).</param>
    /// <param name="reservedParam">An extra argument passed to the client side message box.</param>
    ///
    public void partialUpdateChart(HttpServletResponse response, String errMsg, int reservedParam) throws IOException
    {
        if (response != null)
        {
            String scriptToSend = buildPartialUpdateScript(response, m_imageUrl, m_imageMap, errMsg, reservedParam);

            try
            {
                // getOutputStream throws IllegalStateException when the writer has already been
                // used; the writer is then used instead. If the writer also fails, the original
                // exception is rethrown.
                OutputStream stream = response.getOutputStream();
                // The content type is set before any bytes are written so the UTF-8 charset
                // declaration applies.
                response.setContentType("text/html; charset=utf-8");
                stream.write(scriptToSend.getBytes("UTF8"));
            }
            catch (IllegalStateException e)
            {
                try
                {
                    response.getWriter().write(scriptToSend);
                }
                catch (Exception e1)
                {
                    throw e;
                }
            }
        }
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    /// <param name="errMsg">The error message to display. To avoid a popup alert box for error
    /// messages, just leave the error message parameter empty (that is, empty string "" or null).</param>
    /// <param name="reservedParam">An extra argument passed to the client side message box.</param>
    ///
    public void partialUpdateChart(PageContext pageContext, String errMsg, int reservedParam) throws IOException
    {
        partialUpdateChart((HttpServletResponse)pageContext.getResponse(), errMsg, reservedParam);
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="response">The HttpServletResponse.</param>
    /// <param name="errMsg">The error message to display. To avoid a popup alert box for error
    /// messages, just leave the error message parameter empty (that is, empty string "" or null).</param>
    ///
    public void partialUpdateChart(HttpServletResponse response, String errMsg) throws IOException
    {
        partialUpdateChart(response, errMsg, 0);
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    /// <param name="errMsg">The error message to display. To avoid a popup alert box for error
    /// messages, just leave the error message parameter empty (that is, empty string "" or null).</param>
    ///
    public void partialUpdateChart(PageContext pageContext, String errMsg) throws IOException
    {
        partialUpdateChart(pageContext, errMsg, 0);
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="response">The HttpServletResponse.</param>
    ///
    public void partialUpdateChart(HttpServletResponse response) throws IOException
    {
        partialUpdateChart(response, null, 0);
    }

    ///
    /// <summary>
    /// Method to update the image in the image object during partial update.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    ///
    public void partialUpdateChart(PageContext pageContext) throws IOException
    {
        partialUpdateChart(pageContext, null, 0);
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a streamed chart request.
    /// </summary>
    /// <param name="request">The current HttpServletRequest.</param>
    /// <returns>True if the current HTTP request is a streamed chart request.</returns>
    ///
    public static boolean isStreamRequest(ServletRequest request)
    {
        // Only the presence of the parameter matters; an empty value still counts.
        return !((request == null) || (request.getParameter("cdDirectStream") == null));
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a streamed chart request.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    /// <returns>True if the current HTTP request is a streamed chart request.</returns>
    ///
    public static boolean isStreamRequest(PageContext pageContext)
    {
        return isStreamRequest(pageContext.getRequest());
    }

    ///
    /// <summary>
    /// Test whether the current HTTP request is a streamed chart request.
    /// </summary>
    /// <returns>True if the current HTTP request is a streamed chart request.</returns>
    ///
    public boolean isStreamRequest()
    {
        return isStreamRequest(m_request);
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a partial update request.
    /// </summary>
    /// <param name="request">The current HttpServletRequest.</param>
    /// <returns>True if the current HTTP request is a partial update request.</returns>
    ///
    public static boolean isPartialUpdateRequest(ServletRequest request)
    {
        return !((request == null) || (request.getParameter("cdPartialUpdate") == null));
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a partial update request.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    /// <returns>True if the current HTTP request is a partial update chart request.</returns>
    ///
    public static boolean isPartialUpdateRequest(PageContext pageContext)
    {
        return isPartialUpdateRequest(pageContext.getRequest());
    }

    ///
    /// <summary>
    /// Test whether the current HTTP request is a partial update chart request.
    /// </summary>
    /// <returns>True if the current HTTP request is a partial update chart request.</returns>
    ///
    public boolean isPartialUpdateRequest()
    {
        return isPartialUpdateRequest(m_request);
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a full update request.
    /// </summary>
    /// <param name="request">The current HttpServletRequest.</param>
    /// <returns>True if the current HTTP request is a full update request.</returns>
    ///
    public static boolean isFullUpdateRequest(ServletRequest request)
    {
        if (request == null)
            return false;

        // A partial update request is never reported as a full update, even though it also carries
        // the state field.
        if (isPartialUpdateRequest(request))
            return false;

        Map parameterMap = request.getParameterMap();
        if (parameterMap == null)
            return false;

        Set keyset = parameterMap.keySet();
        if (keyset == null)
            return false;

        Iterator keyIterator = keyset.iterator();
        if (keyIterator == null)
            return false;

        while (keyIterator.hasNext())
        {
            String key = (String)keyIterator.next();
            // Any parameter ending in _JsChartViewerState counts, whichever chart on the page it
            // belongs to.
            if ((key != null) && key.endsWith("_JsChartViewerState"))
                return true;
        }

        return false;
    }

    ///
    /// <summary>
    /// Static method to test whether the current HTTP request is a full update request.
    /// </summary>
    /// <param name="pageContext">The PageContext.</param>
    /// <returns>True if the current HTTP request is a full update request.</returns>
    ///
    public static boolean isFullUpdateRequest(PageContext pageContext)
    {
        return isFullUpdateRequest(pageContext.getRequest());
    }

    ///
    /// <summary>
    /// Test whether the current HTTP request is a full update request.
    /// </summary>
    /// <returns>True if the current HTTP request is a full update request.</returns>
    ///
    public boolean isFullUpdateRequest()
    {
        return isFullUpdateRequest(m_request);
    }

    ///
    /// <summary>
    /// Get the unique client ID of the client that sent the current HTTP request.
    /// </summary>
    /// <param name="request">The current HttpServletRequest.</param>
    /// <returns>The unique client ID of the current request.</returns>
    ///
    public static String getSenderClientId(ServletRequest request)
    {
        if (request == null)
            return null;

        // The partial update id takes priority when both parameters are present.
        String asyn = request.getParameter("cdPartialUpdate");
        if (asyn != null)
            return asyn;

        return request.getParameter("cdDirectStream");
    }

    ///
    /// <summary>
    /// Get the unique client ID of the client that sent the current HTTP request.
    /// </summary>
    /// <param name="pageContext">The PageContext for the page.</param>
    /// <returns>The unique client ID of the current request.</returns>
    ///
    public static String getSenderClientId(PageContext pageContext)
    {
        return getSenderClientId(pageContext.getRequest());
    }

    ///
    /// <summary>
    /// Get the unique client ID of the client that sent the current HTTP request.
    /// </summary>
    /// <returns>The unique client ID of the current request.</returns>
    ///
    public String getSenderClientId()
    {
        return getSenderClientId(m_request);
    }

    /// <summary>
    /// Whether the current HTTP request is a viewport event. ViewPort is the visible part
    /// of the WebChartViewer image.
    /// </summary>
    /// <returns>True if the current HTTP request is a viewport event.</returns>
    ///
    public boolean isViewPortChangedEvent()
    {
        // Key 25 is set only by the incoming client state; any nonzero value marks a view port
        // change.
        return (getDoubleValue(25, 0) != 0);
    }

    /////////////////////////////////////////////////////////////////////
    // ViewPort methods
    /////////////////////////////////////////////////////////////////////

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// The values dictionary containing the states.
    /// </summary>
    ///
    private HashMap values;
    private HashMap getValues()
    {
        // The map is created on first write, so reads on a fresh viewer return defaults without
        // allocating it.
        if (values == null)
            values = new HashMap(40);
        return values;
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// Map of user defined attributes.
    /// </summary>
    ///
    private HashMap customAttrs;
    private HashMap getCustomAttrs()
    {
        if (customAttrs == null)
            customAttrs = new HashMap();
        return customAttrs;
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// Appends the non-null entries of the map to the buffer as key*value pairs separated by the delimiter.
    /// </summary>
    ///
    private void appendMap(StringBuffer buffer, HashMap map, char delimiter)
    {
        if ((map == null) || (map.size() == 0))
            return;

        int curLen = buffer.length();
        Set set = map.entrySet();
        for (Iterator entries = set.iterator(); entries.hasNext(); )
        {
            Map.Entry entry = (Map.Entry)entries.next();
            Object value = entry.getValue();
            if (value != null)
            {
                buffer.append(entry.getKey().toString());
                if (value instanceof Number)
                {
                    buffer.append("*");
                    double targetValue = ((Number)value).doubleValue();
                    // Whole numbers within the long range are written without a fractional part,
                    // so 3.0 becomes "3" and 2.5 stays "2.5". This keeps the encoded state short
                    // and still parses back to the same double.
                    if ((targetValue == Math.floor(targetValue)) &&
                        (targetValue <= 0x7fffffffffffffffL) && (targetValue >= -0x8000000000000000L))
                        buffer.append((long)targetValue);
                    else
                        buffer.append(targetValue);
                }
                else
                    buffer.append("**").append(value.toString());
                buffer.append(delimiter);
            }
        }
        // This removes the delimiter left after the last entry. The length check stops it from
        // deleting a character that was in the buffer before this call when every value was null.
        if (buffer.length() > curLen)
            buffer.deleteCharAt(buffer.length() - 1);
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// Splits a key*value pair, stores the value in currentValue[0] and returns the key.
    /// </summary>
    ///
    private String parseKeyValue(String keyValue, Object[] currentValue)
    {
        // The key ends at the first '*', so keys cannot contain '*'. Values can, because
        // everything after the separator is kept.
        int asteriskPos = keyValue.indexOf('*');
        if ((asteriskPos == -1) || (asteriskPos == keyValue.length() - 1))
        {
            currentValue[0] = null;
            return null;
        }
        else if (keyValue.charAt(asteriskPos + 1) == '*')
            currentValue[0] = (keyValue.length() > asteriskPos - 2) ? keyValue.substring(asteriskPos + 2) : "";
        else
        {
            double d = Double.parseDouble(keyValue.substring(asteriskPos + 1));
            // A NaN read from the state is stored as 0, so later arithmetic on the value stays
            // finite.
            currentValue[0] = new Double(Double.isNaN(d) ? 0 : d);
        }
        return keyValue.substring(0, asteriskPos);
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private void parseViewState(String state)
    {
        // Parsing always starts from an empty values map and empty custom attributes, so nothing
        // from an earlier state survives, even when the new state is empty.
        values = new HashMap();
        if (customAttrs != null)
            customAttrs.clear();

        if (MathUtil.isEmpty(state))
            return;

        int index;
        Object[] currentValue = new Object[1];
        for (StringTokenizer token = new StringTokenizer(state, "\u001e"); token.hasMoreTokens(); )
        {
            try
            {
                String key = parseKeyValue(token.nextToken(), currentValue);
                // A record with no '*', or with '*' as its last character, gives a null key, so
                // parseInt throws here and that record is skipped.
                index = Integer.parseInt(key);
                // Key 23 is never kept from an incoming state.
                if (index == 23)
                    continue;
                Object value = currentValue[0];
                if (index == 24)
                {
                    StringTokenizer token2 = new StringTokenizer(value.toString(), "\u001f");
                    while (token2.hasMoreTokens())
                    {
                        key = parseKeyValue(token2.nextToken(), currentValue);
                        getCustomAttrs().put(key, currentValue[0]);
                    }
                }
                else
                    values.put(new Integer(index), value);
            }
            catch (Exception e) {}
        }
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private String encodeViewState()
    {
        // Key 25 is cleared before encoding, so the state sent back to the client never carries a
        // view port change event. isViewPortChangedEvent only reads the value that arrived with
        // the request.
        setStringValue(25, null);	// No view port change event
        // The pixel metrics from setChartMetrics replace keys 0 to 3 only when both view port
        // sizes are positive. With null or zero metrics, any values already stored under those
        // keys are sent unchanged.
        if ((viewPortWidthMetric > 0) && (viewPortHeightMetric > 0))
        {
            setDoubleValue(0, viewPortLeftMetric);
            setDoubleValue(1, viewPortTopMetric);
            setDoubleValue(2, viewPortWidthMetric);
            setDoubleValue(3, viewPortHeightMetric);
        }

        StringBuffer buffer = new StringBuffer(1024);
        appendMap(buffer, values, '\u001e');
        if ((customAttrs != null) && (customAttrs.size() > 0))
        {
            if (buffer.length() > 0)
                buffer.append('\u001e');
            buffer.append(24).append("**");
            appendMap(buffer, customAttrs, '\u001f');
        }
        return buffer.toString();
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private Object getStateValue(int key)
    {
        return (values == null) ? null : values.get(new Integer(key));
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private double getDoubleValue(int key, double defaultValue)
    {
        Object value = getStateValue(key);
        if (value == null)
            return defaultValue;
        try
        {
            // Only String and Double values are understood here. Any other type fails the cast and
            // falls back to the default.
            return ((value instanceof String) ? Double.parseDouble((String)value) : ((Double)value).doubleValue());
        }
        catch (Exception e)
        {
            return defaultValue;
        }
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private String getStringValue(int key, String defaultValue)
    {
        Object value = getStateValue(key);
        return (value == null) ? defaultValue : value.toString();
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private void setDoubleValue(int key, double value)
    {
        getValues().put(new Integer(key), new Double(value));
    }

    ///
    /// <summary>
    /// Internal method. Used by the ChartViewer.
    /// </summary>
    ///
    private void setStringValue(int key, String value)
    {
        getValues().put(new Integer(key), value);
    }

    ///
    /// <summary>
    /// Gets the URL of the zoom in cursor.
    /// </summary>
    /// <value>The URL of the zoom in cursor.</value>
    ///
    public String getZoomInCursor()
    {
        return getStringValue(20, null);
    }

    ///
    /// <summary>
    /// Sets the URL of the zoom in cursor.
    /// </summary>
    /// <value>The URL of the zoom in cursor.</value>
    ///
    public void setZoomInCursor(String cursorURL)
    {
        setStringValue(20, cursorURL);
    }

    ///
    /// <summary>
    /// Gets the URL of the zoom out cursor.
    /// </summary>
    /// <value>The URL of the zoom out cursor.</value>
    ///
    public String getZoomOutCursor()
    {
        return getStringValue(21, null);
    }

    ///
    /// <summary>
    /// Sets the URL of the zoom out cursor.
    /// </summary>
    /// <value>The URL of the zoom out cursor.</value>
    ///
    public void setZoomOutCursor(String cursorURL)
    {
        setStringValue(21, cursorURL);
    }

    ///
    /// <summary>
    /// Gets the URL of the no zoom cursor.
    /// </summary>
    /// <value>The URL of the no zoom cursor.</value>
    ///
    public String getNoZoomCursor()
    {
        return getStringValue(26, null);
    }

    ///
    /// <summary>
    /// Sets the URL of the no zoom cursor.
    /// </summary>
    /// <value>The URL of the no zoom cursor.</value>
    ///
    public void setNoZoomCursor(String cursorURL)
    {
        setStringValue(26, cursorURL);
    }

    ///
    /// <summary>
    /// Gets the URL of the scroll cursor.
    /// </summary>
    /// <value>The URL of the scroll cursor.</value>
    ///
    public String getScrollCursor()
    {
        return getStringValue(22, null);
    }

    ///
    /// <summary>
    /// Sets the URL of the scroll cursor.
    /// </summary>
    /// <value>The URL of the scroll cursor.</value>
    ///
    public void setScrollCursor(String cursorURL)
    {
        setStringValue(22, cursorURL);
    }

    ///
    /// <summary>
    /// Gets the border width of the selection rectangle.
    /// </summary>
    /// <value>The border width of the selection rectangle.</value>
    ///
    public int getSelectionBorderWidth()
    {
        return (int)getDoubleValue(8, 2);
    }

    ///
    /// <summary>
    /// Sets the border width of the selection rectangle.
    /// </summary>
    /// <value>The border width of the selection rectangle.</value>
    ///
    public void setSelectionBorderWidth(int borderWidth)
    {
        setDoubleValue(8, borderWidth);
    }

    ///
    /// <summary>
    /// Gets the border color of the selection rectangle.
    /// </summary>
    /// <value>The border color of the selection rectangle.</value>
    ///
    public String getSelectionBorderColor()
    {
        return getStringValue(9, "Black");
    }

    ///
    /// <summary>
    /// Sets the border color of the selection rectangle.
    /// </summary>
    /// <value>The border color of the selection rectangle.</value>
    ///
    public void setSelectionBorderColor(String color)
    {
        setStringValue(9, color);
    }

    /////////////////////////////////////////////////
    // ViewPort control
    /////////////////////////////////////////////////

    ///
    /// <summary>
    /// Gets the viewport left position.
    /// </summary>
    /// <value>The relative viewport left position.</value>
    ///
    public double getViewPortLeft()
    {
        return getDoubleValue(4, 0);
    }

    ///
    /// <summary>
    /// Sets the viewport left position.
    /// </summary>
    /// <value>The relative viewport left position.</value>
    ///
    public void setViewPortLeft(double left)
    {
        setDoubleValue(4, left);
    }

    ///
    /// <summary>
    /// Gets the viewport top position.
    /// </summary>
    /// <value>The relative viewport top position.</value>
    ///
    public double getViewPortTop()
    {
        return getDoubleValue(5, 0);
    }

    ///
    /// <summary>
    /// Sets the viewport top position.
    /// </summary>
    /// <value>The relative viewport top position.</value>
    ///
    public void setViewPortTop(double top)
    {
        setDoubleValue(5, top);
    }

    ///
    /// <summary>
    /// Gets the relative viewport width (that is, the viewport width as a percentage of the chart width).
    /// </summary>
    /// <value>
    /// The relative viewport width (0 - 1).
    ///	</value>
    ///
    public double getViewPortWidth()
    {
        return getDoubleValue(6, 1);
    }

    ///
    /// <summary>
    /// Sets the relative viewport width (that is, the viewport width as a percentage of the chart width).
    /// </summary>
    /// <value>
    /// The relative viewport width (0 - 1).
    ///	</value>
    ///
    public void setViewPortWidth(double width)
    {
        setDoubleValue(6, width);
    }

    ///
    /// <summary>
    /// Gets the relative viewport height (that is, the viewport height as a percentage of the chart height).
    /// </summary>
    /// <value>
    /// The relative viewport height (0 - 1).
    ///	</value>
    ///
    public double getViewPortHeight()
    {
        return getDoubleValue(7, 1);
    }

    ///
    /// <summary>
    /// Sets the relative viewport height (that is, the viewport height as a percentage of the chart height).
    /// </summary>
    /// <value>
    /// The relative viewport height (0 - 1).
    ///	</value>
    ///
    public void setViewPortHeight(double viewPortHeight)
    {
        setDoubleValue(7, viewPortHeight);
    }

    ///
    /// <summary>
    /// Gets the mouse usage behavior.
    /// </summary>
    /// <value>
    ///	A unsigned int represents the mouse usage behavior. The default is 0.
    /// </value>
    ///
    public int getMouseUsage()
    {
        return (int)getDoubleValue(10, 0);
    }

    ///
    /// <summary>
    /// Sets the mouse usage behavior.
    /// </summary>
    /// <value>
    ///	A unsigned int represents the mouse usage behavior. The default is 0.
    /// </value>
    ///
    public void setMouseUsage(int mouseUsage)
    {
        setDoubleValue(10, mouseUsage);
    }

    ///
    /// <summary>
    /// Gets the scroll direction.
    /// </summary>
    /// <value>
    ///	A unsigned integer representing the scroll direction. The default is 0.
    ///	</value>
    ///
    public int getScrollDirection()
    {
        return (int)getDoubleValue(11, 0);
    }

    ///
    /// <summary>
    /// Sets the scroll direction.
    /// </summary>
    /// <value>
    ///	A unsigned integer representing the scroll direction. The default is 0.
    ///	</value>
    ///
    public void setScrollDirection(int scrollDirection)
    {
        setDoubleValue(11, scrollDirection);
    }

    ///
    /// <summary>
    /// Gets the zoom direction.
    /// </summary>
    /// <value>
    ///	A unsigned integer representing the zoom direction. The default is 0.
    ///	</value>
    ///
    public int getZoomDirection()
    {
        return (int)getDoubleValue(12, 0);
    }

    ///
    /// <summary>
    /// Sets the zoom direction.
    /// </summary>
    /// <value>
    ///	A unsigned integer representing the zoom direction. The default is 0.
    ///	</value>
    ///
    public void setZoomDirection(int zoomDirection)
    {
        setDoubleValue(12, zoomDirection);
    }

    ///
    /// <summary>
    /// Gets the ratio of the current width used to define the zoom-in width.
    /// </summary>
    /// <value>
    ///	The zoom in ratio. The default is 2.0.
    ///	</value>
    ///
    public double getZoomInRatio()
    {
        return getDoubleValue(13, 2.0);
    }

    ///
    /// <summary>
    /// Sets the ratio of the current width used to define the zoom-in width.
    /// </summary>
    /// <value>
    ///	The zoom in ratio. Values that are not positive are ignored. The default is 2.0.
    ///	</value>
    ///
    public void setZoomInRatio(double zoomInRatio)
    {
        // Ratios that are zero or negative are ignored, and the previous or default value is kept.
        if (zoomInRatio > 0)
            setDoubleValue(13, zoomInRatio);
    }

    ///
    /// <summary>
    /// Gets the ratio of the current width used to define the zoom-out width.
    /// </summary>
    /// <value>
    ///	The zoom out ratio. The default is 0.5.
    ///	</value>
    ///
    public double getZoomOutRatio()
    {
        return getDoubleValue(14, 0.5);
    }

    ///
    /// <summary>
    /// Sets the ratio of the current width used to define the zoom-out width.
    /// </summary>
    /// <value>
    ///	The zoom out ratio. Values that are not positive are ignored. The default is 0.5.
    ///	</value>
    ///
    public void setZoomOutRatio(double zoomOutRatio)
    {
        if (zoomOutRatio > 0)
            setDoubleValue(14, zoomOutRatio);
    }

    ///
    /// <summary>
    /// Gets the zoom out width limit, that is, the maximum width the viewport can zoom out to.
    /// </summary>
    /// <value>
    /// The zoom out width limit (0 - 1). The default is 1.
    ///	</value>
    ///
    public double getZoomOutWidthLimit()
    {
        return getDoubleValue(16, 1);
    }

    ///
    /// <summary>
    /// Sets the zoom out width limit, that is, the maximum width the viewport can zoom out to.
    /// </summary>
    /// <value>
    /// The zoom out width limit (0 - 1). The default is 1.
    ///	</value>
    ///
    public void setZoomOutWidthLimit(double zoomOutWidthLimit)
    {
        setDoubleValue(16, zoomOutWidthLimit);
    }

    ///
    /// <summary>
    /// Gets the zoom in width limit, that is, the minimum width the viewport can zoom
    /// in to.
    /// </summary>
    /// <value>
    /// The zoom in width limit (0 - 1). The default is 0.01.
    ///	</value>
    ///
    public double getZoomInWidthLimit()
    {
        return getDoubleValue(15, 0.01);
    }

    ///
    /// <summary>
    /// Sets the zoom in width limit, that is, the minimum width the viewport can zoom
    /// in to.
    /// </summary>
    /// <value>
    /// The zoom in width limit (0 - 1). The default is 0.01.
    ///	</value>
    ///
    public void setZoomInWidthLimit(double zoomInWidthLimit)
    {
        setDoubleValue(15, zoomInWidthLimit);
    }


    ///
    /// <summary>
    /// Gets the zoom out height limit, that is, the maximum height the viewport can zoom out to.
    /// </summary>
    /// <value>
    /// The zoom out height limit (0 - 1). The default is 1.
    ///	</value>
    ///
    public double getZoomOutHeightLimit()
    {
        return getDoubleValue(18, 1);
    }

    ///
    /// <summary>
    /// Sets the zoom out height limit, that is, the maximum height the viewport can zoom out to.
    /// </summary>
    /// <value>
    /// The zoom out height limit (0 - 1). The default is 1.
    ///	</value>
    ///
    public void setZoomOutHeightLimit(double zoomOutHeightLimit)
    {
        setDoubleValue(18, zoomOutHeightLimit);
    }

    ///
    /// <summary>
    /// Gets the zoom in height limit, that is, the minimum height the viewport can
    /// zoom in to.
    /// </summary>
    /// <value>
    /// The zoom in height limit (0 - 1). The default is 0.01.
    ///	</value>
    ///
    public double getZoomInHeightLimit()
    {
        return getDoubleValue(17, 0.01);
    }

    ///
    /// <summary>
    /// Sets the zoom in height limit, that is, the minimum height the viewport can
    /// zoom in to.
    /// </summary>
    /// <value>
    /// The zoom in height limit (0 - 1). The default is 0.01.
    ///	</value>
    ///
    public void setZoomInHeightLimit(double zoomInHeightLimit)
    {
        setDoubleValue(17, zoomInHeightLimit);
    }

    ///
    /// <summary>
    /// Gets the minimum drag amount (in pixels) to trigger scrolling or zooming.
    /// </summary>
    /// <value>
    /// The minimum drag in pixels. The default is 5.
    ///	</value>
    ///
    public int getMinimumDrag()
    {
        return (int)getDoubleValue(19, 5);
    }

    ///
    /// <summary>
    /// Sets the minimum drag amount (in pixels) to trigger scrolling or zooming.
    /// </summary>
    /// <value>
    /// The minimum drag in pixels. The default is 5.
    ///	</value>
    ///
    public void setMinimumDrag(int minimumDrag)
    {
        setDoubleValue(19, minimumDrag);
    }

    /////////////////////////////////////////////////
    // Full range control
    /////////////////////////////////////////////////
    ///
    /// <summary>
    /// Sets the full range of the axis.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="minValue"> The minimum value of the axis full range.</param>
    /// <param name="maxValue"> The maximum value of the axis full range.</param>
    ///
    public void setFullRange(String attrName, double minValue, double maxValue)
    {
        // Both bounds are stored as formatted strings in the custom attributes, so they travel to
        // the client with the view state.
        setCustomAttr(attrName + "_min", MathUtil.formatNumber(minValue));
        setCustomAttr(attrName + "_max", MathUtil.formatNumber(maxValue));
    }

    ///
    /// <summary>
    /// Sets the full range of the axis using date/time values.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="minValue"> The minimum value of the axis full range.</param>
    /// <param name="maxValue"> The maximum value of the axis full range.</param>
    ///
    public void setFullRange(String attrName, Date minValue, Date maxValue)
    {
        setFullRange(attrName, Chart.CTime(minValue), Chart.CTime(maxValue));
    }

    ///
    /// <summary>
    /// Gets the value (in scaled form) at a position within the view port for the specified axis.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="position"> The relative position within the view port (0 - 1).</param>
    /// <param name="isLogScale"> Whether the axis uses logarithmic scale.</param>
    /// <returns> The value at the axis at the specified view port position.</returns>
    ///
    public double getValueAtViewPort(String attrName, double position, boolean isLogScale)
    {
        double min = MathUtil.toDouble(getCustomAttr(attrName + "_min"));
        double max = MathUtil.toDouble(getCustomAttr(attrName + "_max"));
        // Equal bounds return min, which avoids a zero span. A log scale needs min and max of the
        // same sign and min not zero. For example, min 10, max 1000 at position 0.5 gives 100.
        if (min == max)
            return min;
        else if (!isLogScale)
            return min + (max - min) * position;
        else
            return (min * Math.pow(Math.abs(max / min), position));
    }

    ///
    /// <summary>
    /// Gets the value (in scaled form) at a position within the view port for the specified
    /// linear scale axis.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="position"> The relative position within the view port (0 - 1).</param>
    /// <returns> The value at the axis at the specified view port position.</returns>
    ///
    public double getValueAtViewPort(String attrName, double position)
    {
        return getValueAtViewPort(attrName, position, false);
    }

    ///
    /// <summary>
    /// Gets the position within the view port at a value (in scaled form) for the specified
    /// axis.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="value"> The value on the axis.</param>
    /// <param name="isLogScale"> Whether the axis uses logarithmic scale.</param>
    /// <returns> The view port position (0 - 1) corresponding to the axis value.</returns>
    ///
    public double getViewPortAtValue(String attrName, double value, boolean isLogScale)
    {
        double min = MathUtil.toDouble(getCustomAttr(attrName + "_min"));
        double max = MathUtil.toDouble(getCustomAttr(attrName + "_max"));
        // This is the inverse of getValueAtViewPort and divides by the span, so min and max must
        // differ. For example, linear min 0, max 200 with value 50 gives 0.25.
        if (!isLogScale)
            return (value - min) / (max - min);
        else
            return Math.log(value / min) / Math.log(max / min);
    }

    ///
    /// <summary>
    /// Gets the position within the view port at a value (in scaled form) for a linear
    /// scale axis.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="value"> The value on the axis.</param>
    /// <returns> The view port position (0 - 1) corresponding to the axis value.</returns>
    ///
    public double getViewPortAtValue(String attrName, double value)
    {
        return getViewPortAtValue(attrName, value, false);
    }

    private class PendingSyncAxis
    {
        Axis axis;
        String attrName;
        PendingSyncAxis(Axis axis, String attrName) { this.axis = axis; this.attrName = attrName; }
    }
    private ArrayList pendingSyncAxes = new ArrayList();

    ///
    /// <summary>
    /// Synchronizes a linear scale axis with the view port.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="axis"> The axis to synchronize.</param>
    ///
    public void syncLinearAxisWithViewPort(String attrName, Axis axis)
    {
        applySyncAxis(axis, attrName, 3);
    }

    ///
    /// <summary>
    /// Synchronizes a logarithmic scale axis with the view port.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="axis"> The axis to synchronize.</param>
    ///
    public void syncLogAxisWithViewPort(String attrName, Axis axis)
    {
        applySyncAxis(axis, attrName, 4);
    }

    ///
    /// <summary>
    /// Synchronizes a date/time axis with the view port.
    /// </summary>
    /// <param name="attrName"> The name of the axis.</param>
    /// <param name="axis"> The date/time axis to synchronize.</param>
    ///
    public void syncDateAxisWithViewPort(String attrName, Axis axis)
    {
        applySyncAxis(axis, attrName, 5);
    }

    // Sets the axis scale from the view port, or defers it until rendering if no full range is known yet.
    private void applySyncAxis(Axis axis, String attrName, int syncParam)
    {
        // With equal min and max there is no full range yet, so the axis is queued and its range
        // is derived from the drawn axis in applyPendingSyncAxes during renderHTML.
        if (MathUtil.toDouble(getCustomAttr(attrName + "_min")) == MathUtil.toDouble(getCustomAttr(attrName + "_max")))
            pendingSyncAxes.add(new PendingSyncAxis(axis, attrName));
        else
        {
            // The start and end positions come from left and width when isHorizontalLabels is
            // false, and from top and height otherwise.
            boolean isHorizontal = !axis.isHorizontalLabels();
            // Vertical positions are flipped because the view port top is measured downward while
            // the axis runs upward. For example, top 0.2 and height 0.5 give start 0.3 and end
            // 0.8.
            double startPos = isHorizontal ? getViewPortLeft() : 1 - getViewPortTop() - getViewPortHeight();
            double lastPos = isHorizontal ? getViewPortLeft() + getViewPortWidth() : 1 - getViewPortTop();
            switch (syncParam)
            {
                case 4:
                    axis.setLogScale(getValueAtViewPort(attrName, startPos, true), getValueAtViewPort(attrName, lastPos, true));
                    break;
                case 5:
                    axis.setDateScale(getValueAtViewPort(attrName, startPos, false), getValueAtViewPort(attrName, lastPos, false));
                    break;
                default:
                    axis.setLinearScale(getValueAtViewPort(attrName, startPos, false), getValueAtViewPort(attrName, lastPos, false));
                    break;
            }
            // Rounding is turned off so the axis ends exactly at the computed view port values
            // instead of being extended to round numbers.
            axis.setRounding(false, false);
        }
    }

    // Derives the full range from the axis scale for axes that had no full range when synchronized.
    private void applyPendingSyncAxes()
    {
        for (int i = 0; i < pendingSyncAxes.size(); ++i)
        {
            PendingSyncAxis axisObj = (PendingSyncAxis)pendingSyncAxes.get(i);
            double minValue = MathUtil.toDouble(getCustomAttr(axisObj.attrName + "_min"));
            double maxValue = MathUtil.toDouble(getCustomAttr(axisObj.attrName + "_max"));
            // Axes that gained a full range after being queued are left alone.
            if (minValue == maxValue)
            {
                double t0 = axisObj.axis.getMinValue();
                double t1 = axisObj.axis.getMaxValue();
                boolean isYAxis = !axisObj.axis.isHorizontalLabels();
                // The same orientation rule as in applySyncAxis picks the left/width or the
                // flipped top/height pair.
                double viewPortLeft = isYAxis ? getViewPortLeft() : 1 - getViewPortTop() - getViewPortHeight();
                double viewPortRight = isYAxis ? getViewPortWidth() : getViewPortHeight();

                // calculate new t0 and t1
                double newt0 = (t0 * (viewPortLeft + viewPortRight) - t1 * viewPortLeft) / viewPortRight;
                double newt1 = (t1 - ((1 - viewPortLeft - viewPortRight) * newt0)) / (viewPortLeft + viewPortRight);

                setFullRange(axisObj.attrName, newt0, newt1);
            }
        }
    }

    ///
    /// <summary>
    /// Gets a custom attribute with the specified key.
    /// </summary>
    /// <param name="key"> The key of the custom attribute.</param>
    /// <returns> The value associated with the key, or null if it does not exist.</returns>
    ///
    public String getCustomAttr(String key)
    {
        Object value = getCustomAttrs().get(key);
        return (value == null) ? null : value.toString();
    }

    ///
    /// <summary>
    /// Sets a custom attribute with the specified key and value.
    /// </summary>
    /// <param name="key"> The key of the custom attribute.</param>
    /// <param name="value"> The value of the custom attribute.</param>
    ///
    public void setCustomAttr(String key, String value)
    {
        getCustomAttrs().put(key, value);
    }

    ///
    /// <summary>
    /// Sets a custom attribute with the specified numeric value.
    /// </summary>
    /// <param name="key"> The key of the custom attribute.</param>
    /// <param name="value"> The value of the custom attribute.</param>
    ///
    public void setCustomAttr(String key, double value)
    {
        // This uses the same whole-number rule as appendMap, so 5.0 is stored as "5" and 0.25 as
        // "0.25".
        if ((value == Math.floor(value)) && (value >= -0x8000000000000000L) && (value <= 0x7fffffffffffffffL))
            setCustomAttr(key, "" + (long)value);
        else
            setCustomAttr(key, "" + value);
    }

}
