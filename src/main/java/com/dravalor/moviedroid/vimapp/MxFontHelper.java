/*
 * Scans the fonts folder on a background thread, reads a family name from each .ttf file's name
 * table, and hands the list, without duplicates, to registered listeners. getInstance lazily
 * creates one shared helper. buildFontNameListAsync starts a new worker only when no earlier one
 * is still alive, and getFontNameList returns null until the first scan finishes. The parser reads
 * big-endian words through a RandomAccessFile field that each getFontNameFromFile call opens and
 * closes.
 */
package com.dravalor.moviedroid.vimapp;

import com.dravalor.android.moviedroid.vimapp.streams.NativeTitleStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;

public class MxFontHelper
{
    private static MxFontHelper _handler;
    private ArrayList<String> _fontNameList;
    /**
     * Stays "Roboto" unless a scan finds a font named "Roboto-Regular", after which it keeps that
     * value.
     */
    private static String _defaultFont = "Roboto"; //default value

    private RandomAccessFile _fontFile;

    private ArrayList<OnFontNamesLoadedListener> _onFontNamesLoadedListeners = new ArrayList<OnFontNamesLoadedListener>();

    /**
     * Static, so all callers share one worker; a repeated call while it runs starts nothing.
     */
    private static Thread _workerThread;

    public interface OnFontNamesLoadedListener {
        void onFontNamesLoaded();
    }

    public static MxFontHelper getInstance()
    {
        if (_handler == null)
        {
            _handler = new MxFontHelper();
        }

        return _handler;
    }

    public ArrayList<String> getFontNameList() { return _fontNameList; }

    public void addFontNameListener(OnFontNamesLoadedListener listener) { _onFontNamesLoadedListeners.add(listener); }

    public void removeAllFontNameListeners()
    {
        _onFontNamesLoadedListeners.clear();
    }

    public void buildFontNameListAsync()
    {
        if (_workerThread == null || !_workerThread.isAlive()) {
            _workerThread = new Thread(new Runnable() {

                @Override
                public void run()
                {

                    String fontFilename;
                    ArrayList<String> fontNameList = new ArrayList<String>();

                    File folder = new File(NativeTitleStream.getFontsPath());

                    for (final File file : folder.listFiles())
                    {
                        fontFilename = file.getName();

                        // The suffix is the text after the last dot, e.g. "Foo.Bold.TTF" gives
                        // "TTF", which passes the case-insensitive check; a name with no dot gets
                        // an empty suffix and is skipped.
                        int index = fontFilename.lastIndexOf(".");
                        String suffix = "";
                        if (index != -1)
                        {
                            suffix = fontFilename.substring(index + 1);
                        }

                        if ("ttf".equalsIgnoreCase(suffix))
                        {
                            String fontName = getFontNameFromFile(file.getAbsolutePath());

                            // Skips unreadable or empty names, duplicates, and any name containing
                            // "clock" in any case.
                            if (fontName != null && !fontName.isEmpty() && !fontNameList.contains(fontName) && !fontName.toLowerCase(Locale.US).contains("clock"))
                            {
                                fontNameList.add(fontName);

                                if (fontName.equals("Roboto-Regular")) {
                                    _defaultFont = "Roboto-Regular";
                                }
                            }
                        }
                    }

                    // Assigned only once the scan has finished, never filled in place.
                    _fontNameList = fontNameList;

                    // Listeners run on the worker thread, not on the thread that started the scan.
                    if (_onFontNamesLoadedListeners.size() > 0) {
                        for (OnFontNamesLoadedListener listener : _onFontNamesLoadedListeners) {
                            listener.onFontNamesLoaded();
                        }
                    }
                }
            });

            _workerThread.start();
        }
    }

    public static String getDefaultFontName()
    {
        return _defaultFont;
    }

    private String getFontNameFromFile(String fontFilename)
    {
        try
        {
            _fontFile = new RandomAccessFile(fontFilename, "r");

            // The first four bytes must equal one of two accepted values; any other file yields
            // null.
            int scalerType = readDword();

            if (scalerType == 0x74727565 || scalerType == 0x00010000)
            {
                // These four header words are read only to advance to the table directory, where
                // each record is four dwords, or 16 bytes.
                int numTables = readWord();
                int searchRange = readWord();
                int entrySelector = readWord();
                int rangeShift = readWord();
                for (int i = 0; i < numTables; i++) {
                    int tag = readDword();
                    int checkSum = readDword();
                    int offset = readDword();
                    int length = readDword();
                    // Only the table whose tag equals this constant is loaded into b; its offset
                    // is counted from the start of the file.
                    if (tag == 0x6E616D65)
                    {
                        byte[] b = new byte[length];
                        _fontFile.seek(offset);;
                        read(b);

                        // In the loaded table, the word at byte 2 is the record count and the word
                        // at byte 4 is the start of string storage; records begin at byte 6 and
                        // are 12 bytes each, so record j = 2 starts at 30.
                        int count = getWord(b, 2);
                        int stringOffset = getWord(b, 4);

                        for (int j = 0; j < count; j++)
                        {
                            int offs = 6 + (j * 12);
                            int platformID = getWord(b, offs);
                            int nameID = getWord(b, offs + 6);

                            // Only records with name ID 1 on platform ID 1 are used, and the first
                            // one that passes the bounds check is returned.
                            if (nameID == 1 && platformID == 1)
                            {
                                int len = getWord(b, offs + 8);
                                int offs2 = getWord(b, offs + 10);
                                // Rejects strings running past the table; the accepted bytes are
                                // decoded with the platform default charset.
                                if (stringOffset + offs2 >= 0 && stringOffset + offs2 + len  < b.length)
                                {
                                    return new String(b, stringOffset + offs2,  len);
                                }

                            }
                        }

                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
        }
        catch (IOException e)
        {
        }
        finally
        {
            // Runs on every path, including the early return and caught exceptions, and clears the
            // field for the next file.
            if (_fontFile != null)
            {
                try
                {
                    _fontFile.close();
                }
                catch (IOException e)
                {
                }
                _fontFile = null;
            }
        }

        // Reached when the header does not match, no record fits, or an I/O error occurred.
        return null;
    }

    private int readByte() throws IOException
    {
        // At end of file read() returns -1, which the mask turns into 255, so a truncated file
        // yields 0xFF bytes rather than an exception.
        return _fontFile.read() & 0xFF;
    }

    private int readWord() throws IOException
    {
         final int b1 = readByte();
         final int b2 = readByte();

         // Big-endian: bytes 0x01 then 0x02 give 0x0102, which is 258.
         return b1 << 8 | b2 << 0;
    }

    private int readDword() throws IOException
    {
         final int b1 = readByte();
         final int b2 = readByte();
         final int b3 = readByte();
         final int b4 = readByte();

         // A first byte above 0x7F makes the result negative, since it lands in the sign bit.
         return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    private void read(byte[] array) throws IOException
    {
         // A short read is treated as an error, so a table claiming more bytes than the file holds
         // gives null.
         if (_fontFile.read(array) != array.length)
         {
             throw new IOException();
         }
    }

    private int getWord(byte buff[], int pos)
    {
        // Masking turns Java's signed byte into 0..255 before shifting.
        int hi = 0xff & buff[pos];
        int lo = 0xff & buff[pos + 1];

        return  hi << 8 | lo << 0;
    }

}
