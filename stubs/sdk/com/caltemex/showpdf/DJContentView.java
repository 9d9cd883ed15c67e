/*
 * Stand-in for the PDF/seal SDK's document view com.caltemex.showpdf.DJContentView, which no registry
 * serves. Plain: it shows the opened file's current page (rendered with PdfRenderer when the platform
 * can, else a blank page), pans with one finger, zooms with two (settled by PageOriginTask and
 * ScaleTimerTask on the Timer t), flags a long press through LongPressTask1, and keeps notes ("nodes":
 * text, spaces, line breaks and pasted handwriting) in memory, drawn on their page. Finger strokes are
 * ink: on the write pad (writePad constructor) HandUpTimerTask tells the handler a second after the
 * pen lifts, and getNodes() gives the strokes as text for pasteNodesToArea; in action 4 (full-screen
 * writing) they stay on the page. A seal needs its seal and certificate files and is placed at the
 * next tap as the current note (then message 10001). saveFile copies the opened file and appends the
 * notes (getNodes) and the pages' full-screen strokes ("StrokeN=INK:page;x,y x,y ...", page units) to
 * the copy as PDF comment lines. Page coordinates
 * are in 1/100 mm of an A4-wide page. The online licence (getLicOnline) always refuses; login has no
 * seal server and refuses too (0).
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import srvSeal.SrvSealUtil;

public class DJContentView extends View {
    /** Page width in page units (1/100 mm, A4). */
    static final int PAGE_UNITS = 21000;
    static final String INK = "INK:";

    public String currNodeName;
    boolean isLongPress;
    int xukuangDraw;
    String xukuangnode;
    Timer t;
    boolean b;
    Timer t_hand;
    boolean t_hand_up;
    boolean b_t_hand;
    Handler myhandler;
    int viewNo;
    final DJThread thread = new DJThread();

    private final boolean writePad;
    private final int padWidth;
    private final int padHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, String> settings = new HashMap<String, String>();
    private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
    /** Ink strokes in page pixels (scale 1): the pad's, or the pages' full-screen writing. */
    private final List<Stroke> strokes = new ArrayList<Stroke>();
    private final Map<Integer, Bitmap> pageBitmaps = new HashMap<Integer, Bitmap>();
    private File file;
    private PdfRenderer renderer;
    private float pageAspect = 297f / 210f;
    private int pageCount;
    private int currPage;
    private int currAction;
    private float originX;
    private float originY;
    private float scale = 1;
    private float penWidth = 2;
    private int penColor = Color.BLACK;
    private String sealFile;
    private int sealCount;
    private float lastTapX;
    private float lastTapY;
    private List<String> editNodes;
    private EditText editTextNote;

    // touch state
    private Stroke stroke;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;
    private boolean pinch;
    private float startDistance;
    private float startScale;
    private final LongPressTask1 longPress = new LongPressTask1(this);

    public DJContentView(Context context) {
        this(context, false, 0, 0, 0);
    }

    public DJContentView(Context context, boolean writePad, int width, int height, int flag) {
        super(context);
        this.writePad = writePad;
        this.padWidth = width;
        this.padHeight = height;
        setBackgroundColor(Color.LTGRAY);
    }

    /** A note: its page and place (page units; x < 0 = not placed) and its pieces of content. */
    static class Node {
        int page;
        int x = -1;
        int y;
        final List<String> pieces = new ArrayList<String>();
        final RectF drawn = new RectF();
    }

    static class Stroke {
        int page;
        final List<PointF> points = new ArrayList<PointF>();
    }

    /** Moves and scales the page; the settle tasks call it from the Timer t. */
    class DJThread {
        final DJContentView view = DJContentView.this;
        PointF newtouchZoomMidpoint = new PointF();

        void setPageOriginTo(int x, int y, boolean animate) {
            originX = x;
            originY = y;
            postInvalidate();
        }

        void setPageScaleTo(float newScale, PointF midpoint, boolean animate) {
            originX = midpoint.x - (midpoint.x - originX) * newScale / scale;
            originY = midpoint.y - (midpoint.y - originY) * newScale / scale;
            scale = newScale;
            postInvalidate();
        }
    }

    public int setValue(String key, String value) {
        if (key.startsWith("SET_") || key.startsWith("DEL_")) {
            settings.put(key, value);
        } else if (!value.startsWith(":PROP:")) {
            Node node = node(key);
            node.pieces.clear();
            if (value.length() > 0) {
                node.pieces.add(value);
            }
        }
        return 1;
    }

    public int openTempFile(String path) {
        return openFile(path);
    }

    public int openFile(String path) {
        disposeResource();
        file = new File(path);
        if (!file.isFile()) {
            file = null;
            return 0;
        }
        // The middle layer counts the pages; PdfRenderer, where the platform has it, draws them.
        SrvSealUtil document = new SrvSealUtil();
        document.openTempFile(path);
        pageCount = document.numPages;
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            if (renderer.getPageCount() > 0) {
                pageCount = renderer.getPageCount();
                PdfRenderer.Page page = renderer.openPage(0);
                pageAspect = (float) page.getHeight() / page.getWidth();
                page.close();
            } else {
                renderer.close();
                renderer = null;
            }
        } catch (Exception | LinkageError e) {
            // Not a PDF (e.g. .aip) or no renderer on this platform: blank pages.
            renderer = null;
        }
        freshPDF();
        return 1;
    }

    public String getLicOnline(String url, String userId) throws IOException {
        return "refused";
    }

    public int login(String user, int type, String password) {
        return 0;
    }

    public void setMyhandler(Handler handler) {
        myhandler = handler;
    }

    public void setPenProp(int type, int prop) {
        settings.put("PEN_PROP", type + "," + prop);
    }

    public void setPenAttr(int width, int color) {
        penWidth = width;
        penColor = color;
        freshPDF();
    }

    /**
     * The pad's ink as text: "INK:" then the pad's width and each stroke's points, "w;x,y x,y;x,y...",
     * in 1/1000 of the pad's height. The document view gives its notes instead.
     */
    public String getNodes() {
        StringBuilder sb = new StringBuilder();
        if (writePad) {
            if (strokes.isEmpty()) {
                return "error: no handwriting";
            }
            float unit = 1000f / Math.max(getHeight(), 1);
            sb.append(INK).append((int) (getWidth() * unit)).append(';');
            for (Stroke s : strokes) {
                appendPoints(sb, s, unit).append(';');
            }
            return sb.toString();
        }
        for (Map.Entry<String, Node> e : nodes.entrySet()) {
            if (!e.getValue().pieces.isEmpty()) {
                sb.append(e.getKey()).append('=');
                for (String piece : e.getValue().pieces) {
                    sb.append(piece);
                }
                sb.append('\n');
            }
        }
        return sb.length() == 0 ? "error: no notes" : sb.toString();
    }

    /** A stroke's points as "x,y x,y ...", each coordinate times unit. */
    private static StringBuilder appendPoints(StringBuilder sb, Stroke s, float unit) {
        for (PointF p : s.points) {
            sb.append((int) (p.x * unit)).append(',').append((int) (p.y * unit)).append(' ');
        }
        return sb;
    }

    /** Removes every ink stroke (all) or the last one. */
    public void undoAll(boolean all) {
        if (all) {
            strokes.clear();
        } else if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
        }
        freshPDF();
    }

    public int getCurrAction() {
        return currAction;
    }

    public void setCurrAction(int action) {
        currAction = action;
    }

    public int addSeal(String selPath, String pfxPath, String password, int type) {
        if (!new File(selPath).isFile() || !new File(pfxPath).isFile()) {
            return 0;
        }
        sealFile = selPath;
        return 1;
    }

    public int saveFile(String path) {
        if (file == null) {
            return 0;
        }
        if (path.length() == 0 || new File(path).equals(file)) {
            return 1;
        }
        String notes = getNodes();
        StringBuilder sb = new StringBuilder(notes.startsWith("error") ? "" : notes);
        float unit = PAGE_UNITS / pageWidth();
        for (int i = 0; i < strokes.size(); i++) {
            sb.append("Stroke").append(i + 1).append('=').append(INK).append(strokes.get(i).page).append(';');
            appendPoints(sb, strokes.get(i), unit).append('\n');
        }
        try {
            Files.write(new File(path).toPath(), Files.readAllBytes(file.toPath()));
            if (sb.length() > 0) {
                Files.write(new File(path).toPath(), ("\n% " + sb.toString().trim().replace("\n", "\n% ") + "\n")
                        .getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND);
            }
            return 1;
        } catch (IOException e) {
            return 0;
        }
    }

    public void disposeResource() {
        if (t != null) {
            t.cancel();
        }
        if (t_hand != null) {
            t_hand.cancel();
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        pageBitmaps.clear();
    }

    /** type 7 adds a space and 8 a line break to the note; other types place a new note. */
    public int insertNote(String name, int type, int page, int x, int y, int w, int h) {
        Node node = node(name);
        if (type == 7) {
            node.pieces.add(" ");
        } else if (type == 8) {
            node.pieces.add("\n");
        } else {
            node.page = page;
            node.x = x;
            node.y = y;
        }
        return 1;
    }

    public void delNodeText(String name) {
        Node node = nodes.get(name);
        if (node != null && !node.pieces.isEmpty()) {
            node.pieces.remove(node.pieces.size() - 1);
            freshPDF();
        }
    }

    public void activeNode(String name) {
        currNodeName = name;
        node(name);
    }

    public void activeTextNode(String name) {
        currNodeName = name;
        node(name);
        if (editTextNote != null) {
            editTextNote.requestFocus();
        }
    }

    public void pasteNodesToArea(String name, String content) {
        node(name).pieces.add(content);
    }

    public int[] getPageXY(int x, int y) {
        float unit = PAGE_UNITS / pageWidth();
        return new int[]{(int) ((x - originX) / scale * unit), (int) ((y - originY) / scale * unit)};
    }

    /** The text-entry box: under the last tap on the page. */
    public Rect getLuruText() {
        int lineHeight = (int) (textSize() * 2);
        return new Rect((int) lastTapX, (int) lastTapY, (int) lastTapX + Math.max(getWidth() / 3, 1),
                (int) lastTapY + lineHeight);
    }

    public int getCurrPage() {
        return currPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void changePage(int delta) {
        currPage = Math.max(0, Math.min(pageCount - 1, currPage + delta));
        originX = 0;
        originY = 0;
        freshPDF();
    }

    public void setEditNodes(List<String> editNodes) {
        this.editNodes = editNodes;
    }

    public void setEditTextNote(EditText editText) {
        this.editTextNote = editText;
    }

    /** After a rotation the page is laid out again at the new width. */
    public void setScreeanChange(boolean changed) {
        if (changed) {
            pageBitmaps.clear();
            originX = 0;
            originY = 0;
            scale = 1;
            freshPDF();
        }
    }

    public void freshPDF() {
        postInvalidate();
    }

    private Node node(String name) {
        Node node = nodes.get(name);
        if (node == null) {
            node = new Node();
            node.page = currPage;
            nodes.put(name, node);
        }
        return node;
    }

    private float pageWidth() {
        return Math.max(getWidth(), 1);
    }

    private float textSize() {
        return 16 * getResources().getDisplayMetrics().scaledDensity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (writePad) {
            setMeasuredDimension(resolveSize(padWidth, widthMeasureSpec), resolveSize(padHeight, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (writePad) {
            drawStrokes(canvas, -1);
            return;
        }
        canvas.save();
        canvas.translate(originX, originY);
        canvas.scale(scale, scale);
        RectF pageRect = new RectF(0, 0, pageWidth(), pageWidth() * pageAspect);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(pageRect, paint);
        Bitmap bitmap = pageBitmap(currPage);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, pageRect, null);
        }
        drawStrokes(canvas, currPage);
        drawNodes(canvas);
        canvas.restore();
    }

    private Bitmap pageBitmap(int index) {
        if (renderer == null || getWidth() == 0) {
            return null;
        }
        Bitmap bitmap = pageBitmaps.get(index);
        if (bitmap == null) {
            try {
                PdfRenderer.Page page = renderer.openPage(index);
                bitmap = Bitmap.createBitmap(getWidth(), (int) (getWidth() * pageAspect), Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                pageBitmaps.put(index, bitmap);
            } catch (Exception | LinkageError e) {
                return null;
            }
        }
        return bitmap;
    }

    private void strokePaint(float width) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        paint.setColor(penColor);
    }

    /** The strokes of a page, or all of them on the pad (page -1). */
    private void drawStrokes(Canvas canvas, int page) {
        strokePaint(penWidth);
        for (Stroke s : strokes) {
            if (page >= 0 && s.page != page) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < s.points.size(); i++) {
                PointF p = s.points.get(i);
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    /** Notes of the current page, at their place or one under another from the page's top left. */
    private void drawNodes(Canvas canvas) {
        float size = textSize();
        float unit = PAGE_UNITS / pageWidth();
        float nextY = size * 2;
        for (Map.Entry<String, Node> e : nodes.entrySet()) {
            Node node = e.getValue();
            if (node.page != currPage || node.pieces.isEmpty()) {
                continue;
            }
            float x = node.x >= 0 ? node.x / unit : size;
            float y = node.x >= 0 ? node.y / unit + size : nextY;
            float left = x;
            float top = y - size;
            float right = x;
            for (String piece : node.pieces) {
                if (piece.equals("\n")) {
                    x = left;
                    y += size * 1.5f;
                } else if (piece.startsWith(INK)) {
                    x += drawInk(canvas, piece.substring(INK.length()), x, y - size, size * 1.2f);
                } else if (piece.startsWith("SEAL:")) {
                    strokePaint(3);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(x + size * 3, y, size * 3, paint);
                    x += size * 6;
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(penColor);
                    paint.setTextSize(size);
                    canvas.drawText(piece, x, y, paint);
                    x += paint.measureText(piece);
                }
                right = Math.max(right, x);
            }
            node.drawn.set(left, top, right, y + size / 2);
            if (node.x < 0) {
                nextY = y + size * 2;
            }
            if (xukuangDraw == 2 && e.getKey().equals(xukuangnode)) {
                strokePaint(1);
                paint.setColor(Color.BLUE);
                paint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));
                canvas.drawRect(node.drawn, paint);
                paint.setPathEffect(null);
            }
        }
    }

    /** Draws pad ink (see getNodes) scaled to the line height; returns the width used. */
    private float drawInk(Canvas canvas, String ink, float x, float top, float height) {
        String[] strokeTexts = ink.split(";");
        strokePaint(1);
        for (int i = 1; i < strokeTexts.length; i++) {
            Path path = new Path();
            boolean first = true;
            for (String point : strokeTexts[i].trim().split(" ")) {
                String[] xy = point.split(",");
                if (xy.length != 2) {
                    continue;
                }
                float px = x + Integer.parseInt(xy[0]) * height / 1000;
                float py = top + Integer.parseInt(xy[1]) * height / 1000;
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            canvas.drawPath(path, paint);
        }
        return Integer.parseInt(strokeTexts[0]) * height / 1000;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                pinch = false;
                isLongPress = false;
                if (writePad || currAction == 4 && sealFile == null) {
                    if (b_t_hand) {
                        t_hand.cancel();
                        b_t_hand = false;
                    }
                    stroke = new Stroke();
                    stroke.page = currPage;
                    strokes.add(stroke);
                    addPoint(x, y);
                } else {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (stroke == null && event.getPointerCount() == 2) {
                    removeCallbacks(longPress);
                    moved = true;
                    pinch = true;
                    startDistance = distance(event);
                    startScale = scale;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (stroke != null) {
                    addPoint(x, y);
                    break;
                }
                if (!moved && Math.hypot(x - downX, y - downY) > slop) {
                    moved = true;
                    removeCallbacks(longPress);
                }
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    thread.newtouchZoomMidpoint = new PointF((event.getX(0) + event.getX(1)) / 2,
                            (event.getY(0) + event.getY(1)) / 2);
                    thread.setPageScaleTo(startScale * distance(event) / startDistance, thread.newtouchZoomMidpoint, false);
                } else if (moved) {
                    originX += x - lastX;
                    originY += y - lastY;
                    invalidate();
                }
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (stroke == null && startDistance > 0) {
                    startDistance = 0;
                    settle(new ScaleTimerTask(thread, Math.max(1, Math.min(4, scale))));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (stroke != null) {
                    addPoint(x, y);
                    stroke = null;
                    if (writePad) {
                        t_hand = new Timer();
                        b_t_hand = true;
                        t_hand_up = false;
                        t_hand.schedule(new HandUpTimerTask(thread), 1000);
                    }
                    break;
                }
                removeCallbacks(longPress);
                if (moved && !pinch) {
                    float minX = Math.min(0, getWidth() - pageWidth() * scale);
                    float minY = Math.min(0, getHeight() - pageWidth() * pageAspect * scale);
                    settle(new PageOriginTask(thread, Math.max(minX, Math.min(0, originX)),
                            Math.max(minY, Math.min(0, originY))));
                } else if (!moved && !isLongPress) {
                    tap(x, y);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                stroke = null;
                break;
        }
        return true;
    }

    private void addPoint(float x, float y) {
        if (writePad) {
            stroke.points.add(new PointF(x, y));
        } else {
            stroke.points.add(new PointF((x - originX) / scale, (y - originY) / scale));
        }
        invalidate();
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** Runs a settle task on the Timer t a moment later. */
    private void settle(java.util.TimerTask task) {
        if (b) {
            t.cancel();
        }
        t = new Timer();
        b = true;
        t.schedule(task, 100);
    }

    /** A tap: remembers the place for text entry, or places a pending seal there. */
    private void tap(float x, float y) {
        lastTapX = x;
        lastTapY = y;
        if (sealFile != null) {
            int[] xy = getPageXY((int) x, (int) y);
            String name = "Seal" + (++sealCount);
            insertNote(name, 0, currPage, xy[0], xy[1], 0, 0);
            pasteNodesToArea(name, "SEAL:" + sealFile);
            currNodeName = name;
            sealFile = null;
            freshPDF();
            if (myhandler != null) {
                myhandler.sendEmptyMessage(10001);
            }
        }
    }
}
