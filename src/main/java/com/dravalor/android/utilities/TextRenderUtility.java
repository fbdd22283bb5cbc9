package com.dravalor.android.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.dravalor.android.logging.Debug;

/**
 * Renders text, one or more lines, into a bitmap using one shared Paint and Canvas. Call setText
 * first: it configures the paint and measures the text that the render methods then use.
 */
public class TextRenderUtility
{
    private static final String TAG = TextRenderUtility.class.getSimpleName();
    
    // Singleton
    private static TextRenderUtility _instance = null;
    
    private Paint _paint = null;
    private Canvas _canvas = null;
    
    private TextConfig _config = null;
    
    private String _originText = null;
    private String[] _text = null;
    
    private int _textWidthLB = 0;
    private int _textHeightLB = 0;
    private int _textBaselineLB = 0;
    
    private int _textWidth = 0;
    private int _textHeight = 0;
    private int _textBaseline = 0;
    
    private int _textAscent = 0;
    private int _textDescent = 0;
    
    /**
     * Every caller gets the same instance. The text, config and measurements are therefore shared,
     * and each setText replaces them for all callers.
     */
    public static TextRenderUtility getInstance()
    {
        if (_instance == null)
        {
            _instance = new TextRenderUtility();
        }
        
        return _instance;
    }
    
    /**
     * The paint is created once and reused. applyConfig resets it on every setText.
     */
    private void createDefaultPaint()
    {
        if (_paint == null)
        {
            _paint = new Paint();
            _paint.setAntiAlias(true);
        }
    }

    private void createDefaultCanvas()
    {
        if (_canvas == null)
        {
            _canvas = new Canvas();
        }
    }
    
    /**
     * The config is kept by reference. Rendering writes computed size and dimensions back into it,
     * so the caller sees those changes.
     */
    public void setText(String text, TextConfig textConfig)
    {
        _originText = text;
        
        // Null or empty text leaves _text null. applyConfig then does nothing, and the paint and
        // measurements from the previous text stay as they were.
        if (_originText != null && _originText.length() > 0)
        {
            // String.split drops trailing empty strings. "a\n\n" gives one line, and "\n" gives no
            // lines, which checkText rejects.
            _text = text.split("\n");
        }
        else
        {
            _text = null;
        }
        
        _config = textConfig;
        
        applyConfig();
    }
    
    private void applyConfig()
    {
        if (checkText() && checkConfig())
        {
            createDefaultPaint();
            
            // The reset stops settings from the previous text carrying over; for example, a null
            // typeface falls back to the default. Anti-aliasing is cleared by the reset, so it is
            // set again.
            _paint.reset();
            _paint.setAntiAlias(true);
            
            _paint.setTextSize(_config.getSize());
            _paint.setColor(_config.getColor());
            
            Typeface typeface = _config.getTypeface();
            if (typeface != null)
            {
                _paint.setTypeface(typeface);
            }
            
            _paint.setFakeBoldText(_config.getTextBold());
            _paint.setUnderlineText(_config.getTextUnderlined());
            _paint.setTextSkewX(_config.getSkewX());
            _paint.setTextScaleX(_config.getScale());
            _paint.setTextAlign(_config.getTextAlignment());
            _paint.setTextAlign(_config.getTextAlignment());
            
            // Measuring has to come after the paint is set up, because the metrics depend on size,
            // typeface, bold, skew and scale.
            measureText();
        }
    }
    
    /**
     * Computes the drawing origin and stores it as the config's absolute position. There are three
     * modes: fitted bitmap, explicit absolute position, or preset TextPosition with margin.
     * draw restores the caller's position afterwards, so a later render with the same config
     * starts from the same input.
     */
    private void checkPositions(boolean fitIn)
    {
        // Relative positions apply only when both fractions are non-zero. For example, 0.5 × width
        // 400 gives x = 200. A fraction of 0 on either axis disables both.
        if (_config.getPositionXf() != 0f && _config.getPositionYf() != 0f && !fitIn)
        {
            _config.setTextPositionX((int)(_config.getPositionXf() * _config.getWidth()));
            _config.setTextPositionY((int)(_config.getPositionYf() * _config.getHeight()));
        }
        
        if (fitIn)
        {
            if (_config.getTextAlignment().equals(Paint.Align.LEFT))
            {
                // Y is minus the descent because draw adds one line height per line. With ascent
                // -37 and descent 10, posY is -10 and the first baseline lands at -10 + 47 = 37,
                // so the text touches the top edge.
                _config.setTextPosition(0, -_textDescent);
            }
            else if (_config.getTextAlignment().equals(Paint.Align.CENTER))
            {
                // With CENTER or RIGHT alignment, Paint draws around or to the left of x. Shifting
                // x by half or all of the widest line's width keeps the block's left edge at 0.
                _config.setTextPosition(_textWidthLB / 2, -_textDescent);
            }
            else if (_config.getTextAlignment().equals(Paint.Align.RIGHT))
            {
                _config.setTextPosition(_textWidthLB, -_textDescent);
            }
        }
        else if (_config.getPositionX() != 0 || _config.getPositionY() != 0)
        {
            if (_config.getTextAlignment().equals(Paint.Align.LEFT))
            {
                _config.setTextPosition(_config.getPositionX(), -_textDescent + _config.getPositionY());
            }
            else if (_config.getTextAlignment().equals(Paint.Align.CENTER))
            {
                _config.setTextPosition(_config.getPositionX() + _textWidthLB / 2, -_textDescent + _config.getPositionY());
            }
            else if (_config.getTextAlignment().equals(Paint.Align.RIGHT))
            {
                _config.setTextPosition(_config.getPositionX() + _textWidthLB, -_textDescent + _config.getPositionY());
            }
            
            // These assignments replace the X and Y just computed from the alignment. Example:
            // CENTER at (200, 100) with a 120×60 block gives (140, 70).
            if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.TOP_LEFT))
            {
                _config.setTextPositionX(_config.getPositionX());
                _config.setTextPositionY(_config.getPositionY());
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.TOP_CENTER))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB / 2);
                _config.setTextPositionY(_config.getPositionY());
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.TOP_RIGHT))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB);
                _config.setTextPositionY(_config.getPositionY());
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.LEFT))
            {
                _config.setTextPositionX(_config.getPositionX());
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB / 2);
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.CENTER))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB / 2);
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB / 2);
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.RIGHT))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB);
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB / 2);
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.BOTTOM_LEFT))
            {
                _config.setTextPositionX(_config.getPositionX());
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB);
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.BOTTOM_CENTER))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB / 2);
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB);
            }
            else if (_config.getTextAlignmentPoint().equals(TextConfig.TextAlignmentPoint.BOTTOM_RIGHT))
            {
                _config.setTextPositionX(_config.getPositionX() - _textWidthLB);
                _config.setTextPositionY(_config.getPositionY() - _textHeightLB);
            }
        }
        else
        {
            // Places the block inside the config's width and height with the margin. Example:
            // BOTTOM_RIGHT with a 400×300 target, a 120×60 block, margin 10 and descent 10 gives x
            // = 270 and y = -10 + 300 - 60 - 10 = 220.
            if (_config.getTextPositionType().equals(TextConfig.TextPosition.TOP_LEFT))
            {
                _config.setTextPositionX(_config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getMargin());
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.TOP_CENTER))
            {
                _config.setTextPositionX(_config.getWidth() / 2 - _textWidthLB / 2);
                _config.setTextPositionY(-_textDescent + _config.getMargin());
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.TOP_RIGHT))
            {
                _config.setTextPositionX(_config.getWidth() - _textWidthLB - _config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getMargin());
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.LEFT))
            {
                _config.setTextPositionX(_config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getHeight() / 2 - _textHeightLB / 2);
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.CENTER))
            {
                _config.setTextPositionX(_config.getWidth() / 2 - _textWidthLB / 2);
                _config.setTextPositionY(-_textDescent + _config.getHeight() / 2 - _textHeightLB / 2);
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.RIGHT))
            {
                _config.setTextPositionX(_config.getWidth() - _textWidthLB - _config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getHeight() / 2 - _textHeightLB / 2);
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.BOTTOM_LEFT))
            {
                _config.setTextPositionX(_config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getHeight() - _textHeightLB - _config.getMargin());
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.BOTTOM_CENTER))
            {
                _config.setTextPositionX(_config.getWidth() / 2 - _textWidthLB / 2);
                _config.setTextPositionY(-_textDescent + _config.getHeight() - _textHeightLB - _config.getMargin());
            }
            else if (_config.getTextPositionType().equals(TextConfig.TextPosition.BOTTOM_RIGHT))
            {
                _config.setTextPositionX(_config.getWidth() - _textWidthLB - _config.getMargin());
                _config.setTextPositionY(-_textDescent + _config.getHeight() - _textHeightLB - _config.getMargin());
            }
            
            // Shifts x by the alignment so that CENTER and RIGHT lines, which Paint draws around
            // or left of x, still start at the block's computed left edge.
            if (_config.getTextAlignment().equals(Paint.Align.LEFT))
            {
                _config.setTextPositionX(_config.getPositionX());
            }
            else if (_config.getTextAlignment().equals(Paint.Align.CENTER))
            {
                _config.setTextPositionX(_config.getPositionX() + _textWidthLB / 2);
            }
            else if (_config.getTextAlignment().equals(Paint.Align.RIGHT))
            {
                _config.setTextPositionX(_config.getPositionX() + _textWidthLB);
            }
        }
    }
    
    /**
     * Basic text check
     * 
     */
    private boolean checkText()
    {
        boolean ok = true;
        // This fails for null and for zero lines, e.g. text that is only "\n".
        if (_text == null || _text.length < 1)
        {
            Debug.e(TAG, "Bad text!");
            ok = false;
        }
        
        return ok;
    }
    
    /**
     * Basic configuration check
     */
    private boolean checkConfig()
    {
        boolean ok = true;
        if (_config == null)
        {
            Debug.e(TAG, "No config!");
            ok = false;
        }
        
        return ok;
    }
    
    /**
     * Measures the text with the applied config
     * 
     */
    private void measureText()
    {
        // With no lines, the sizes are zeroed, but ascent and descent keep their earlier values.
        if (!checkText())
        {
            _textWidthLB = 0;
            _textWidth = 0;
            _textHeightLB = 0;
            _textHeight = 0;
            _textBaselineLB = 0;
            _textBaseline = 0;
        }
        else
        {
            createDefaultPaint();
            
            // This measures the original string as a single run, line breaks included.
            _textWidth = (int) (_paint.measureText(_originText) + 0.5f);
            // Rounds half up. An ascent of -37.2 gives 37, and with a descent of 10 one line is 47
            // px tall. The LB values are totals for all lines: with 3 lines the height is 141.
            _textBaselineLB = (int) (-_paint.ascent() + 0.5);
            _textHeightLB = (int) (_textBaselineLB + (_paint.descent() + 0.5));
            
            _textHeightLB *= _text.length;
            _textBaselineLB *= _text.length;

            _textWidthLB = measureWidest();
                        
            // Ascent is negative, so +0.5 followed by truncation toward zero gives (int)(-36.7) =
            // -36. _textBaseline can therefore be one pixel less than the per-line baseline above.
            _textAscent = (int) (_paint.ascent() + 0.5);
            _textDescent = (int) (_paint.descent() + 0.5);
            
            _textBaseline = -_textAscent;
            // The height of a single line, which draw uses as the step between lines.
            _textHeight = _textBaseline + _textDescent;
        }
    }
    
    /**
     * Measures the broadest row length of the text
     * 
     */
    private int measureWidest()
    {
        // Returns the pixel width of the widest line. When widths tie, the first of them is kept.
        int broadestLength = 0;
        int broadestTmpWidth = 0;
        for (int i = 0; i < _text.length; i++)
        {
            int tmpWidth = (int)(_paint.measureText(_text[i]) + 0.5f);
            if (tmpWidth > broadestTmpWidth)
            {
                broadestTmpWidth = tmpWidth;
                broadestLength = i;
            }
        }
        
        return (int)(_paint.measureText(_text[broadestLength]) + 0.5f);
    }

    public int getTextWidthLB()
    {
        return _textWidthLB;
    }
    
    public int getTextWidth()
    {
        return _textWidth;
    }

    public int getTextHeightLB()
    {
        return _textHeightLB;
    }
    
    public int getTextHeight()
    {
        return _textHeight;
    }
    
    public String getText()
    {
        return _originText;
    }
    
    /**
     * Renders the text and returns it as new bitmap
     */
    public Bitmap renderText()
    {
        // Returns null if there is no config or no text. If the config has a positive width and
        // height, a bitmap of that size is created. Otherwise the bitmap is sized to the text
        // block, and the text is placed to fill it.
        return ((checkConfig()) ? renderText_intern(null) : null);
    }
    
    /**
     * Renders the text into the given bitmap
     * 
     * @param renderTarget
     */
    public void renderText(Bitmap renderTarget)
    {
        // The target's size overwrites the config dimensions. The text is drawn over the bitmap's
        // existing pixels, which are not cleared.
        renderText_intern(renderTarget);
    }
    
    /**
     * Renders the text either creating a new bitmap or 
     * drawing it into the given bitmap
     */
    private Bitmap renderText_intern(Bitmap renderTarget)
    {
        Bitmap returnBitmap = null;
        
        if (checkText() && checkConfig())
        {
            boolean fitIn = false;
            
            if(renderTarget == null)
            {
                // If either dimension is 0 or less, the bitmap is sized from the measured block
                // instead.
                if(_config.getWidth() > 0 && _config.getHeight() > 0)
                {
                    renderTarget = Bitmap.createBitmap(_config.getWidth(), _config.getHeight(), Bitmap.Config.ARGB_8888);
                }
                else
                {
                    fitIn = true;
                    renderTarget = Bitmap.createBitmap(_textWidthLB, _textHeightLB, Bitmap.Config.ARGB_8888);
                }
            }
            else
            {
                _config.setDimensions(renderTarget.getWidth(), renderTarget.getHeight());
            }
            
            draw(renderTarget, fitIn);
            
            returnBitmap = renderTarget;
        }
        
        return returnBitmap;
    }
    
    /**
     * Draws the text with the configured parameters into the given bitmap.
     * 
     * @param renderTarget
     * @param fitIn
     */
    private void draw(Bitmap renderTarget, boolean fitIn)
    {
        createDefaultPaint();
        createDefaultCanvas();
        
        // The one shared canvas is pointed at each new target before drawing.
        _canvas.setBitmap(renderTarget);
        
        // Set the text size to this given width and height
        if (_config.getSizeMatchParent())
        {
            // Change to wanted text size
            int broadestLength = _textWidthLB;
            int textSize = _config.getSize();

            // Lowers the text size one step at a time until the widest line is narrower than the
            // target. The size is never increased. The reduced size is stored in the config, so
            // later setText calls with the same config start from it.
            while (renderTarget.getWidth() <= broadestLength)
            {
                textSize--;
                _paint.setTextSize(textSize);
                
                broadestLength = measureWidest();
            }

            _config.setSize(textSize);

            // Measure the text again with new text size
            measureText();
        }
        
        // Positions must be computed after any shrinking, so they use the final measurements.
        int originX = _config.getPositionX();
        int originY = _config.getPositionY();
        checkPositions(fitIn);
        
        int posX;
        if (_config == null)
        {
            posX = 0;
        }
        else
        {
            posX = _config.getPositionX();
        }
        int posY;
        if (_config == null)
        {
            posY = 0;
        }
        else
        {
            posY = _config.getPositionY();
        }
        
        boolean restore = false;
        // Only fixed-size targets are rotated; fitted bitmaps never are. The angle is in degrees.
        // save/restore keeps the rotation from staying on the shared canvas.
        if (!fitIn && _config != null && _config.getRotation() != 0)
        {
            _canvas.save();
            
            // The pivot is half a line height below the position. X moves half the widest line
            // toward the block's center according to the alignment.
            int rotateYPos = _config.getPositionY() + (_textHeight / 2);
            int rotateXPos = _config.getPositionX();
            
            if (_config.getTextAlignment().equals(Paint.Align.RIGHT))
            {
                rotateXPos = _config.getPositionX() - _textWidthLB / 2;
            }
            else if (_config.getTextAlignment().equals(Paint.Align.LEFT))
            {
                rotateXPos = _config.getPositionX() + _textWidthLB / 2;
            }
            
            _canvas.rotate(_config.getRotation(), rotateXPos, rotateYPos);
            
            restore = true;
        }
        
        for (int i = 0; i < _text.length; ++i)
        {
            // The baseline of line i sits (i + 1) line heights below posY.
            _canvas.drawText(_text[i], posX, posY + _textHeight * (i + 1), _paint);
        }
        
        if (restore)
        {
            _canvas.restore();
        }
        
        _config.setTextPosition(originX, originY);
    }
    
    /**
     * Mutable text settings. The renderer also writes computed size and dimensions back into this
     * object.
     */
    public static class TextConfig
    {
        public enum TextPosition
        {
            TOP_LEFT,
            TOP_CENTER,
            TOP_RIGHT,

            LEFT,
            CENTER,
            RIGHT,

            BOTTOM_LEFT,
            BOTTOM_CENTER,
            BOTTOM_RIGHT;
        }
        
        public enum TextAlignmentPoint
        {
            TOP_LEFT,
            TOP_CENTER,
            TOP_RIGHT,

            LEFT,
            CENTER,
            RIGHT,

            BOTTOM_LEFT,
            BOTTOM_CENTER,
            BOTTOM_RIGHT;
        }
        
        /**
         * A width or height of 0 means no fixed size, so renderText() creates a bitmap fitted to
         * the text.
         */
        private int _width = 0;
        private int _height = 0;
        
        /**
         * Both values 0 means "no explicit position" to the renderer, which then uses the preset
         * TextPosition.
         */
        private int _posX = 0;
        private int _posY = 0;
        
        /**
         * Both fractions must be non-zero to take effect. They are multiplied by width and height.
         */
        private float _posXf = 0.0f;
        private float _posYf = 0.0f;
        
        private TextPosition _textPositionType =  TextPosition.TOP_LEFT;
        private TextAlignmentPoint _textAlignmentPoint =  TextAlignmentPoint.TOP_LEFT;
        
        private int _margin = 0;
        
        /**
         * The text size in pixels, as used by Paint.setTextSize.
         */
        private int _size = 50;
        private boolean _matchParent = false;
        
        private int _color = Color.BLACK;
        
        private Typeface _typeface = null;
        
        private Paint.Align _alignment = Paint.Align.LEFT;
        
        private boolean _underline = false;
        private boolean _bold = false;
        
        /**
         * Rotation angle in degrees.
         */
        private int _rotation = 0;
        private float _skewX = 0f;
        private float _scaleX = 1f;
        
        public TextConfig()
        {
            
        }
        
        public TextConfig(int baseBitmapWidth, int baseBitmapHeight)
        {
            super();
            
            setDimensions(baseBitmapWidth, baseBitmapHeight);
        }
        
        /**
         * Defines the dimensions of the base bitmap in which
         *  the text is defined. Important for text positioning
         * 
         * @param width
         * @param height
         */
        public void setDimensions(int width, int height)
        {
            _width = width;
            _height = height;
        }
        
        public int getWidth()
        {
            return _width;
        }
        
        public int getHeight()
        {
            return _height;
        }
        
        /**
         * Defines the point of the text which is placed
         * at the set text position.
         * 
         * @param point 
         */
        public void setTextAlignmentPoint(TextAlignmentPoint point)
        {
            _textAlignmentPoint = point;
        }
        
        public TextAlignmentPoint getTextAlignmentPoint()
        {
            return _textAlignmentPoint;
        }
        
        /**
         * Overrides: setTextPosition(TextPosition, int) 
         *  Sets the absolute TEXT position within the bitmap
         * 
         * @param x
         * @param y
         */
        public void setTextPosition(int x, int y)
        {
            _posX = x;
            _posY = y;
        }
        
        /**
         * Overrides: setTextPosition(TextPosition, int) 
         *  Sets the absolute X position within the bitmap
         * 
         * @param x
         */
        public void setTextPositionX(int x)
        {
            _posX = x;
        }
        
        /**
         * Overrides: setTextPosition(TextPosition, int) 
         *  Sets the absolute Y position within the bitmap
         * 
         * @param y
         */
        public void setTextPositionY(int y)
        {
            _posY = y;
        }
        
        /**
         * Sets the RELATIVE text position within the bitmap
         * 
         * @param x
         * @param y
         */
        public void setTextPosition(float x, float y)
        {
            _posXf = x;
            _posYf = y;
        }
        
        /**
         * Sets the RELATIVE text position within the bitmap
         * 
         * @param x
         */
        public void setTextPositionX(float x)
        {
            _posXf = x;
        }
        
        /**
         * Sets the RELATIVE text position within the bitmap
         * 
         * @param y
         */
        public void setTextPositionY(float y)
        {
            _posYf = y;
        }
        
        /**
         * Sets the simple text position within the bitmap
         *  and overrides previously set coordinates
         * 
         * @param type 
         * @param margin
         */
        public void setTextPosition(TextPosition type, int margin)
        {
            // Reset absolute values
            _posX = 0;
            // Only the absolute values are cleared. Relative fractions that were set earlier and
            // are both non-zero still take precedence at render time.
            _posY = 0;
            
            _textPositionType = type;
            _margin = margin;
        }
        
        /**
         * Returns the simple text position
         */
        public TextPosition getTextPositionType()
        {
            return _textPositionType;
        }
        
        /**
         * Returns the set margin
         */
        public int getMargin()
        {
            return _margin;
        }
        
        /**
         * Returns the absolute text position X
         *  --> See setTextPosition(int, int) or setTextPosition(TextPosition, int)
         *      for further information
         */
        public int getPositionX()
        {
            return _posX;
        }
        
        /**
         * Returns the absolute text position Y
         *  --> See setTextPosition(int, int) or setTextPosition(TextPosition, int)
         *      for further information
         */
        public int getPositionY()
        {
            return _posY;
        }
        
        /**
         * Returns the RELATIVE text position X
         */
        public float getPositionXf()
        {
            return _posXf;
        }

        /**
         * Returns the RELATIVE text position Y
         */
        public float getPositionYf()
        {
            return _posYf;
        }
        
        /**
         * Sets the text size
         * 
         * @param size 
         */
        public void setSize(int size)
        {
            _size = size;
        }
        
        /**
         * Enables matching of the parent size.
         * The text size is reduced until the widest line
         * fits into the width of the target bitmap
         * 
         * @param matchParent 
         */
        public void setSizeMatchParent(boolean matchParent)
        {
            _matchParent = matchParent;
        }
        
        /**
         * Returns if parent matching is enabled
         */
        public boolean getSizeMatchParent()
        {
            return _matchParent;
        }
        
        /**
         * Returns the currently set text size
         */
        public int getSize()
        {
            return _size;
        }
        
        /**
         * Sets the text color
         * 
         * @param color 
         */
        public void setColor(int color)
        {
            _color = color;
        }
        
        /**
         * Sets the text color based on it's ARGB values
         * 
         * @param r
         * @param g
         * @param b
         * @param a 
         */
        public void setColor(int r, int g, int b, int a)
        {
            // Color.argb expects alpha first, so the parameters are reordered here.
            _color = Color.argb(a, r, g, b);
        }
        
        /**
         * Sets the color based on it's html color code:
         * 
         * #RRGGBB or #AARRGGBB
         * 
         * @param htmlColor 
         */
        public void setColor(String htmlColor)
        {
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse.
            _color = Color.parseColor(htmlColor);
        }
        
        /**
         * Returns the set color
         */
        public int getColor()
        {
            return _color;
        }
        
        /**
         * Sets the text typeface
         * 
         * @param typeface 
         */
        public void setTypeface(Typeface typeface)
        {
            _typeface = typeface;
        }
        
        /**
         * Returns the set typeface
         */
        public Typeface getTypeface()
        {
            return _typeface;
        }
        
        /**
         * Sets the text alignment
         *  -> Most useful with multiple lines
         *  -> Important to set him before the text drawing
         * 
         * @param align 
         */
        public void setTextAlignment(Paint.Align align)
        {
            _alignment = align;
        }
        
        /**
         * Returns the specified text align
         */
        public Paint.Align getTextAlignment()
        {
            return _alignment;
        }
        
        /**
         * Sets text underlining
         * @param underline 
         */
        public void setTextUnderlined(boolean underline)
        {
            _underline = underline;
        }
        
        /**
         * Returns the value of text underlining
         */
        public boolean getTextUnderlined()
        {
            return _underline;
        }
        
        /**
         * Sets the text bold
         * 
         * @param bold 
         */
        public void setTextBold(boolean bold)
        {
            _bold = bold;
        }
        
        /**
         * Returns if the text is bold
         */
        public boolean getTextBold()
        {
            return _bold;
        }
        
        /**
         * Set text rotation
         * 
         * @param value 
         */
        public void setRotation(int value)
        {
            _rotation = value;
        }
        
        /**
         * Returns the rotation value
         */
        public int getRotation()
        {
            return _rotation;
        }
        
        /**
         * Sets the text skew on x-axis
         * 
         * @param value 
         */
        public void setSkewX(float value)
        {
            _skewX = value;
        }
        
        /**
         * Returns the skew value
         */
        public float getSkewX()
        {
            return _skewX;
        }
        
        /**
         * Sets the x scale value (width will be scaled)
         * 
         * @param scaleX 
         */
        public void setScaleX(float scaleX)
        {
            _scaleX = scaleX;
        }
        
        public float getScale()
        {
            return _scaleX;
        }
    }
}
