/*
 * Loads the puzzle's appearance catalogs from XML assets when an instance is built: sound themes,
 * tile skins, table skins and tile models. After parsing, each tile skin is linked to its sound
 * theme by name. Thumbnail bitmaps are decoded from asset folders in two ways. One is a bulk pass
 * on an AsyncTask that calls back a MainView on the UI thread when it finishes. The other is a
 * lazy load for the current selection only. The setters compare the requested name with
 * SettingsManager and hand the matching description to FirebaseStorageManager; only if that call
 * succeeds are the settings saved and the registered observer notified.
 */
package com.belrera.a15puzzle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class Options
{
    //---------------------------------------------------------------------------------------------
    private static boolean m_enableLogging = false;

    //---------------------------------------------------------------------------------------------
    private final String TileSkinsFileName = "xml/tile_skins.xml";
    private final String TableSkinsFileName = "xml/table_skins.xml";
    private final String TileModelsFileName = "xml/tile_models.xml";
    private final String SoundThemesFileName = "xml/sound_themes.xml";

    public static final String USER_BACKGROUND_ITEM_NAME = "user_background";

    /**
     * Each list is filled once in the constructor, in the order the elements appear in its file,
     * and the public getters hand out these same list objects.
     */
    private ArrayList<SkinDescription> m_tileSkins;   // xml/tile_skins.xml
    private ArrayList<SkinDescription> m_tableSkins;  // xml/table_skins.xml
    private ArrayList<TileModelDescription> m_tileModels;   // xml/tile_models.xml
    private ArrayList<SoundThemeDescription> m_soundThemes; // xml/sound_themes.xml

    /**
     * Set only at the end of a full bulk pass, so true means every entry was attempted, not that
     * every bitmap decoded; lazy single loads through the getCurrent*Thumbnail methods never set
     * them.
     */
    private boolean m_tileSkinsThumbnailsLoaded = false;
    private boolean m_tableSkinsThumbnailsLoaded = false;
    private boolean m_modelsThumbnailsLoaded = false;

    // Notifies the observer when options are changed.
    public interface OptionsChangeObserver { void onOptionsChanged(); }
    /**
     * Holds a single observer; setOptionsChangeObserver replaces it, and null means changes are
     * saved without any notification.
     */
    private OptionsChangeObserver m_changeObserver = null;

    //---------------------------------------------------------------------------------------------
    public Options(boolean enableLogging)
    {
        MainActivity.logMessage("Options.Options()");
        m_enableLogging = enableLogging;
        // One factory serves all four parses; the loops below also skip every non-element child,
        // so whitespace text nodes between items are ignored in any case.
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        docBuilderFactory.setIgnoringElementContentWhitespace(true);

        // The list exists before parsing, so a missing or malformed file leaves it empty rather
        // than null, and the later size() calls and loops still work.
        m_soundThemes = new ArrayList<>();
        parseSoundThemesFile(docBuilderFactory, m_soundThemes, SoundThemesFileName);
        MainActivity.logMessage("Options.Options() m_soundThemes.size() = " + m_soundThemes.size());

        m_tileSkins = new ArrayList<>();
        parseSkinsFile(docBuilderFactory, m_tileSkins, TileSkinsFileName);
        MainActivity.logMessage("Options.Options() m_tileSkins.size() = " + m_tileSkins.size());

        m_tableSkins = new ArrayList<>();
        parseSkinsFile(docBuilderFactory, m_tableSkins, TableSkinsFileName);
        MainActivity.logMessage("Options.Options() m_tableSkins.size() = " + m_tableSkins.size());

        m_tileModels = new ArrayList<>();
        parseTileModelsFile(docBuilderFactory, m_tileModels, TileModelsFileName);
        MainActivity.logMessage("Options.Options() m_tileModels.size() = " + m_tileModels.size());

        // Find and set sound theme in each skin description from strings parsed from skins files.
        for(SkinDescription skinDescription : m_tileSkins)
        {
            // Names are matched with equals and the first matching theme wins; an empty or unknown
            // soundTheme attribute leaves m_soundTheme null. Only tile skins go through this loop.
            String soundThemeName = skinDescription.m_soundThemeName;
            for(SoundThemeDescription soundThemeDescription : m_soundThemes)
                if(soundThemeDescription.m_name.equals(soundThemeName))
                {
                    skinDescription.m_soundTheme = soundThemeDescription;
                    break;
                }
        }
    }

    //---------------------------------------------------------------------------------------------
    public void loadTileSkinsThumbnailsAsync(MainView callBackView)
    {
        // Each call starts a fresh task; two tasks running at once for any modes are serialized by
        // the synchronized(this) blocks in the loaders.
        new ThumbnailsLoadingOperation(this, Carousel.Mode.TILESKINS, callBackView).execute();
    }

    public void loadTableSkinsThumbnailsAsync(MainView callBackView)
    {
        new ThumbnailsLoadingOperation(this, Carousel.Mode.TABLESKINS, callBackView).execute();
    }

    public void loadModelsThumbnailsAsync(MainView callBackView)
    {
        new ThumbnailsLoadingOperation(this, Carousel.Mode.TILEMODELS, callBackView).execute();
    }

    /**
     * Called from the task's background thread. The flag is raised after the loop, so a view that
     * polls isTileSkinsThumbnailsLoaded never sees true while decoding is still under way.
     */
    public void loadTileSkinsThumbnails(int maxThumbnailSize)
    {
        loadSkinThumbnails(m_tileSkins, maxThumbnailSize, true);
        m_tileSkinsThumbnailsLoaded = true;
    }

    public void loadTableSkinsThumbnails(int maxThumbnailSize)
    {
        loadSkinThumbnails(m_tableSkins, maxThumbnailSize, false);
        m_tableSkinsThumbnailsLoaded = true;
    }

    public void loadModelsThumbnails(int maxThumbnailSize)
    {
        loadModelsThumbnails(m_tileModels, maxThumbnailSize);
        m_modelsThumbnailsLoaded = true;
    }

    /**
     * tileSkin only picks the asset folder, thumbnails/tile_skins/ or thumbnails/table_skins/;
     * everything else is shared.
     */
    private void loadSkinThumbnails(ArrayList<SkinDescription> skins, int maxThumbnailSize, boolean tileSkin)
    {
        // Lock from concurrent thumbnails loading ops from different sources.
        synchronized(this)
        {
            Iterator<SkinDescription> skinItr = skins.iterator();
            while(skinItr.hasNext()) loadSkinThumbnail(skinItr.next(), maxThumbnailSize, tileSkin);
        }
    }

    private void loadSkinThumbnail(SkinDescription skinDescription, int maxThumbnailSize, boolean tileSkin)
    {
        // The decode is kept here until it is final, so the UI thread never gets the full-size
        // bitmap that is recycled below.
        Bitmap thumbnail = null;
        // The path is the folder prefix plus m_thumbnailFileName. For example, a tile skin whose
        // file is "a.png" opens "thumbnails/tile_skins/a.png". The try-with-resources closes the
        // stream after decoding.
        try (InputStream inputStream = MainActivity.getInstance().getResources().getAssets().open((tileSkin ? "thumbnails/tile_skins/" : "thumbnails/table_skins/") + skinDescription.m_thumbnailFileName))
        {
          // If the open or the decode throws, the description keeps its previous bitmap, which is
          // null for a fresh description, and the error below is logged.
          thumbnail = BitmapFactory.decodeStream(inputStream);
        }
        catch(Exception e)
        {
            // Do nothing. Code below will report error.
        }

        // A null here covers both a missing asset, caught above, and data BitmapFactory could not
        // decode, since decodeStream returns null then.
        if(thumbnail == null)
        {
            MainActivity.logError("Options.loadThumbnails file: " + skinDescription.m_thumbnailFileName + " not found in assets.");
        }
        else if(maxThumbnailSize != 0)
        {
            // The output is always a square of maxThumbnailSize on each side, so a 512x256 source
            // with size 128 becomes 128x128. The decoded full-size bitmap is then recycled to free
            // its pixels. A size of 0 keeps the decoded bitmap unscaled.
            skinDescription.m_thumbnailBitmap = Bitmap.createScaledBitmap(thumbnail, maxThumbnailSize, maxThumbnailSize, true);
            thumbnail.recycle();
        }
        else skinDescription.m_thumbnailBitmap = thumbnail;
    }

    /**
     * Takes the same lock as the skin passes, so a model pass and a skin pass never decode at the
     * same time.
     */
    private void loadModelsThumbnails(ArrayList<TileModelDescription> tileModels, int maxThumbnailSize)
    {
        synchronized(this)
        {
            Iterator<TileModelDescription> modelItr = tileModels.iterator();
            while(modelItr.hasNext()) loadModelThumbnail(modelItr.next(), maxThumbnailSize);
        }
    }

    private void loadModelThumbnail(TileModelDescription modelDescription, int maxThumbnailSize)
    {
        Bitmap thumbnail = null;
        // Models differ from skins only in using the fixed thumbnails/models/ folder; the null
        // check and square scaling work exactly as in loadSkinThumbnail.
        try (InputStream inputStream = MainActivity.getInstance().getResources().getAssets().open("thumbnails/models/" + modelDescription.m_thumbnailFileName))
        {
            thumbnail = BitmapFactory.decodeStream(inputStream);
        }
        catch(Exception e)
        {
            // Do nothing. Code below will report error.
        }

        if(thumbnail == null)
        {
            MainActivity.logError("Options.loadThumbnails file: " + modelDescription.m_thumbnailFileName + " not found in assets.");
        }
        else if(maxThumbnailSize != 0)
        {
            modelDescription.m_thumbnailBitmap = Bitmap.createScaledBitmap(thumbnail, maxThumbnailSize, maxThumbnailSize, true);
            thumbnail.recycle();
        }
        else modelDescription.m_thumbnailBitmap = thumbnail;
    }

    //---------------------------------------------------------------------------------------------
    public void setCurrentTileSkin(String tileSkinName, boolean force)
    {
        MainActivity.logMessage("Options.setCurrentTileSkin(" + tileSkinName + ")");
        // Nothing happens when the requested name equals the saved one, unless force is true,
        // which reapplies the skin anyway.
        if(SettingsManager.getInstance().m_tileSkinName.compareTo(tileSkinName) != 0 || force)
        {
            SkinDescription tileSkinDescription = getTileSkin(tileSkinName);
            // An unknown name falls back to "wood_01"; if that entry is missing too, null is
            // passed on to setSkin.
            if(tileSkinDescription == null) tileSkinDescription = getTileSkin("wood_01");
            // Settings and the observer are touched only when setSkin returns true. Both the
            // current and the last tile skin names are set to the requested name, then saved
            // before the observer runs.
            if(FirebaseStorageManager.getInstance().setSkin(FirebaseStorageManager.TexturesMode.TILE_TEXTURES, tileSkinDescription))
            {
                SettingsManager.getInstance().m_tileSkinName = tileSkinName;
                SettingsManager.getInstance().m_lastTileSkinName = tileSkinName;
                SettingsManager.getInstance().saveSettings();
                if(m_changeObserver != null) m_changeObserver.onOptionsChanged();
            }
        }
    }

    public void setCurrentTableSkin(String tableSkinName, boolean force)
    {
        MainActivity.logMessage("Options.setCurrentTableSkin(" + tableSkinName + ")");
        if(SettingsManager.getInstance().m_tableSkinName.compareTo(tableSkinName) != 0 || force)
        {
            SkinDescription tableSkinDescription = getTableSkin(tableSkinName);
            // Same fallback scheme as tile skins, but the table default is "wood_08".
            if(tableSkinDescription == null) tableSkinDescription = getTableSkin("wood_08");
            if(FirebaseStorageManager.getInstance().setSkin(FirebaseStorageManager.TexturesMode.TABLE_TEXTURES, tableSkinDescription))
            {
                SettingsManager.getInstance().m_tableSkinName = tableSkinName;
                SettingsManager.getInstance().m_lastTableSkinName = tableSkinName;
                SettingsManager.getInstance().saveSettings();
                if(m_changeObserver != null) m_changeObserver.onOptionsChanged();
            }
        }
    }

    public void setCurrentTileModel(String tileModelName)
    {
        MainActivity.logMessage("Options.setCurrentTileModel(" + tileModelName + ")");
        // There is no force flag here, so requesting the saved model name always returns at once.
        if(SettingsManager.getInstance().m_tileModelName.compareTo(tileModelName) != 0)
        {
            TileModelDescription tileModelDescription = getTileModel(tileModelName);
            if(tileModelDescription == null) tileModelDescription = getTileModel("cube_rounded");
            if(FirebaseStorageManager.getInstance().setTileModel(tileModelDescription))
            {
                // Saves the resolved description's name, not the argument. An unknown name
                // therefore ends up stored as "cube_rounded" after the fallback.
                SettingsManager.getInstance().m_tileModelName = tileModelDescription.m_name;
                SettingsManager.getInstance().saveSettings();
                if(m_changeObserver != null) m_changeObserver.onOptionsChanged();
            }
        }
    }

    //---------------------------------------------------------------------------------------------
    public SkinDescription getCurrentTileSkinDescription()
    {
        // Resolves the saved name with the same fallback as setCurrentTileSkin; null comes back
        // only when both the saved name and "wood_01" are absent.
        SkinDescription skinDescription = getTileSkin(SettingsManager.getInstance().m_tileSkinName);
        if(skinDescription == null) skinDescription = getTileSkin("wood_01");
        return skinDescription;
    }

    public SkinDescription getCurrentTableSkinDescription()
    {
        SkinDescription skinDescription = getTableSkin(SettingsManager.getInstance().m_tableSkinName);
        if(skinDescription == null) skinDescription = getTableSkin("wood_08");
        return skinDescription;
    }

    public TileModelDescription getCurrentTileModelDescription()
    {
        TileModelDescription modelDescription = getTileModel(SettingsManager.getInstance().m_tileModelName);
        if(modelDescription == null) modelDescription = getTileModel("cube_rounded");
        return modelDescription;
    }

    //---------------------------------------------------------------------------------------------
    // Next 3 load the current thumbnail if it is not loaded yet.
    public Bitmap getCurrentTableSkinThumbnail(int maxThumbnailSize)
    {
        SkinDescription skinDescription = getCurrentTableSkinDescription();
        if(skinDescription == null) return null;
        // A cached bitmap is returned directly. After a failed load the field stays null, so each
        // later call repeats the asset read.
        if(skinDescription.m_thumbnailBitmap != null) return skinDescription.m_thumbnailBitmap;
        // This lazy path runs on the caller's thread and calls the loader directly, not through
        // the synchronized bulk methods.
        loadSkinThumbnail(skinDescription, maxThumbnailSize, false);
        return skinDescription.m_thumbnailBitmap;
    }

    public Bitmap getCurrentTileSkinThumbnail(int maxThumbnailSize)
    {
        SkinDescription skinDescription = getCurrentTileSkinDescription();
        if(skinDescription == null) return null;
        if(skinDescription.m_thumbnailBitmap != null) return skinDescription.m_thumbnailBitmap;
        loadSkinThumbnail(skinDescription, maxThumbnailSize, true);
        return skinDescription.m_thumbnailBitmap;
    }

    public Bitmap getCurrentTileModelThumbnail(int maxThumbnailSize)
    {
        TileModelDescription modelDescription = getCurrentTileModelDescription();
        if(modelDescription == null) return null;
        if(modelDescription.m_thumbnailBitmap != null) return modelDescription.m_thumbnailBitmap;
        loadModelThumbnail(modelDescription, maxThumbnailSize);
        return modelDescription.m_thumbnailBitmap;
    }

    //---------------------------------------------------------------------------------------------
    private void parseSoundThemesFile(DocumentBuilderFactory docBuilderFactory, ArrayList<SoundThemeDescription> soundThemes, String fileName)
    {
        // Expects the root element to be the document's first child. Each element under it is one
        // theme, and the element's tag name becomes the theme name matched by the skin linking
        // loop.
        Document document = parseFile(docBuilderFactory, fileName);
        if(document == null) return;

        Node rootNode = document.getFirstChild(); if(rootNode == null) return;
        for(Node itemNode = rootNode.getFirstChild(); itemNode != null; itemNode = itemNode.getNextSibling())
        {
            if(itemNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String name = itemNode.getNodeName();
                NamedNodeMap attributes = itemNode.getAttributes();

                Node fileNameNode = attributes.getNamedItem("fileName");
                String fileNameValue = (fileNameNode != null) ? fileNameNode.getNodeValue() : "";

                // A missing volume attribute gives 0; a present but non-numeric one makes
                // Float.parseFloat throw NumberFormatException, which nothing here catches, so it
                // escapes the constructor.
                float volumeValue = 0f;
                Node volumeNode = attributes.getNamedItem("volume");
                if(volumeNode != null) volumeValue = Float.parseFloat(volumeNode.getNodeValue());

                soundThemes.add(new SoundThemeDescription(name, fileNameValue, volumeValue));
            }
        }

        if(m_enableLogging) MainActivity.logMessage("Options parseSoundThemesFile themes = " + soundThemes);
    }

    private void parseSkinsFile(DocumentBuilderFactory docBuilderFactory, ArrayList<SkinDescription> skins, String fileName)
    {
        Document document = parseFile(docBuilderFactory, fileName);
        if(document == null) return;

        Node rootNode = document.getFirstChild(); if(rootNode == null) return;
        for(Node itemNode = rootNode.getFirstChild(); itemNode != null; itemNode = itemNode.getNextSibling())
        {
            if(itemNode.getNodeType() == Node.ELEMENT_NODE)
            {
                // The tag name is the skin's key; getTileSkin, getTableSkin and SettingsManager's
                // saved names all compare against it.
                String name = itemNode.getNodeName();
                NamedNodeMap attributes = itemNode.getAttributes();

                Node categoryNode = attributes.getNamedItem("category");
                String categoryValue = (categoryNode != null) ? categoryNode.getNodeValue() : "";

                int indexValue = 0;
                Node indexNode = attributes.getNamedItem("index");
                if(indexNode != null) indexValue = Integer.parseInt(indexNode.getNodeValue());

                Node thumbnailFileNameNode = attributes.getNamedItem("thumbnailFileName");
                String thumbnailFileNameValue = (thumbnailFileNameNode != null) ? thumbnailFileNameNode.getNodeValue() : "";

                // Scale defaults to 1 and both shifts default to 0. Missing string attributes in
                // this loop become "", never null.
                float scaleValue = 1f;
                Node scaleNode = attributes.getNamedItem("scale");
                if(scaleNode != null) scaleValue = Float.parseFloat(scaleNode.getNodeValue());

                float shiftXValue = 0f;
                Node shiftXNode = attributes.getNamedItem("shiftX");
                if(shiftXNode != null) shiftXValue = Float.parseFloat(shiftXNode.getNodeValue());

                float shiftYValue = 0f;
                Node shiftYNode = attributes.getNamedItem("shiftY");
                if(shiftYNode != null) shiftYValue = Float.parseFloat(shiftYNode.getNodeValue());

                boolean oneTileSkinValue = false;
                Node oneTileSkinNode = attributes.getNamedItem("oneTileSkin");
                // The comparison is exact and case-sensitive, so "True" or "1" yields false.
                if(oneTileSkinNode != null) oneTileSkinValue = oneTileSkinNode.getNodeValue().compareTo("true") == 0;

                // Default white. The attribute is read as hex without a prefix: "FF0000" parses to
                // 16711680. A leading "#" or "0x" makes Long.parseLong throw.
                long numberColorValue = 0xFFFFFF;
                Node numberColorNode = attributes.getNamedItem("numberColor");
                if(numberColorNode != null) numberColorValue = Long.parseLong(numberColorNode.getNodeValue(), 16);

                Node soundThemeNode = attributes.getNamedItem("soundTheme");
                String soundThemeValue = (soundThemeNode != null) ? soundThemeNode.getNodeValue() : "";

                Node diffNode = attributes.getNamedItem("diff");
                String diffValue = (diffNode != null) ? diffNode.getNodeValue() : "";

                Node mixNode = attributes.getNamedItem("mix");
                String mixValue = (mixNode != null) ? mixNode.getNodeValue() : "";

                Node normNode = attributes.getNamedItem("norm");
                String normValue = (normNode != null) ? normNode.getNodeValue() : "";

                // Items are appended in file order; the lists are never sorted here, even though
                // SkinDescription defines compareTo.
                skins.add(new SkinDescription(name, categoryValue, indexValue, thumbnailFileNameValue, scaleValue,
                                              shiftXValue, shiftYValue, oneTileSkinValue, numberColorValue, soundThemeValue,
                                              diffValue, mixValue, normValue));
            }
        }

        if(m_enableLogging) MainActivity.logMessage("Options parseSkinsFile skins = " + skins);
    }

    private void parseTileModelsFile(DocumentBuilderFactory docBuilderFactory, ArrayList<TileModelDescription> tileModels, String fileName)
    {
        Document document = parseFile(docBuilderFactory, fileName);
        if(document == null) return;

        Node rootNode = document.getFirstChild(); if(rootNode == null) return;
        for(Node itemNode = rootNode.getFirstChild(); itemNode != null; itemNode = itemNode.getNextSibling())
        {
            if(itemNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String name = itemNode.getNodeName();
                NamedNodeMap attributes = itemNode.getAttributes();

                Node thumbnailFileNameNode = attributes.getNamedItem("thumbnailFileName");
                String thumbnailFileNameValue = (thumbnailFileNameNode != null) ? thumbnailFileNameNode.getNodeValue() : "";

                Node modelFileNameNode = attributes.getNamedItem("modelFileName");
                String modelFileNameValue = (modelFileNameNode != null) ? modelFileNameNode.getNodeValue() : "";

                float modelAngleValue = 0f;
                Node modelAngleNode = attributes.getNamedItem("modelAngle");
                // The XML holds degrees and the field stores radians, so "90" becomes about
                // 1.5708; a missing attribute gives 0.
                if(modelAngleNode != null) modelAngleValue = (float)Math.toRadians(Float.parseFloat(modelAngleNode.getNodeValue()));

                // Text and reflection scales default to 1, so a model without these attributes
                // uses them unscaled.
                float textScaleValue = 1f;
                Node textScaleNode = attributes.getNamedItem("textScale");
                if(textScaleNode != null) textScaleValue = Float.parseFloat(textScaleNode.getNodeValue());

                float reflectionScaleValue = 1f;
                Node reflectionScaleNode = attributes.getNamedItem("reflectionScale");
                if(reflectionScaleNode != null) reflectionScaleValue = Float.parseFloat(reflectionScaleNode.getNodeValue());

                tileModels.add(new TileModelDescription(name, thumbnailFileNameValue, modelFileNameValue, modelAngleValue, textScaleValue, reflectionScaleValue));
            }
        }

        if(m_enableLogging) MainActivity.logMessage("Options.parseTileModelsFile tileModels = " + tileModels);
    }

    //---------------------------------------------------------------------------------------------
    private Document parseFile(DocumentBuilderFactory docBuilderFactory, String fileName)
    {
        if(m_enableLogging) MainActivity.logMessage("Options parseFile: " + fileName);

        Document document = null;
        // fileName is relative to the assets root, for example "xml/tile_skins.xml". Any
        // parser-setup, I/O or XML error is logged and null is returned; the callers treat null as
        // an empty file.
        try { document = docBuilderFactory.newDocumentBuilder().parse(MainActivity.getInstance().getResources().getAssets().open(fileName)); }
        catch (ParserConfigurationException | IOException | SAXException e) { MainActivity.logError("Options loadOptions() exception = " + e.toString()); }
        return document;
    }

    private Document parseFile(DocumentBuilderFactory docBuilderFactory, int fileId)
    {
        if(m_enableLogging) MainActivity.logMessage("Options parseFile: " + fileId);

        Document document = null;
        // Same as the asset overload, but reads a raw resource by id through openRawResource, with
        // the same logging and null result on error.
        try { document = docBuilderFactory.newDocumentBuilder().parse(MainActivity.getInstance().getResources().openRawResource(fileId)); }
        catch (ParserConfigurationException | IOException | SAXException e) { MainActivity.logError("Options loadOptions() exception = " + e.toString()); }
        return document;
    }

    //---------------------------------------------------------------------------------------------
    public static class SoundThemeDescription
    {
        public String m_name;
        public String m_fileName;
        public float m_volume;

        public SoundThemeDescription(String name, String fileName, float volume)
        { m_name = name; m_fileName = fileName; m_volume = volume; }

        public String toString()
        { return "{" + m_name + ", " + m_fileName + ", " + m_volume + "}"; }
    }

    /**
     * Ordered by category, then by index. m_index is private, so outside code can see it only
     * through this ordering and toString.
     */
    public static class SkinDescription implements Comparable<SkinDescription>
    {
        public String m_name;
        public String m_category;
        private int m_index;
        public String m_thumbnailFileName;
        public float m_scale;
        public float m_shiftX;
        public float m_shiftY;
        public boolean m_oneTileSkin;
        public long m_numberColor;

        public String m_soundThemeName;

        public String m_diffuseTextureFileName;
        public String m_mixTextureFileName;
        public String m_normalTextureFileName;

        /**
         * Written only by loadSkinThumbnail; it stays null until a decode succeeds and holds
         * either the scaled copy or the unscaled decode.
         */
        public Bitmap m_thumbnailBitmap = null;
        /**
         * Filled only by the linking loop in the Options constructor, for tile skins whose
         * soundTheme name matches a parsed theme.
         */
        public SoundThemeDescription m_soundTheme = null;

        public SkinDescription(String name, String category, int index, String thumbnailFileName,
                               float scale, float shiftX, float shiftY, boolean oneTileSkin, long numberColor, String soundThemeName,
                               String diffuseFileName, String mixFileName, String normalFileName)
        {
            m_name = name; m_category = category; m_index = index;
            m_thumbnailFileName = thumbnailFileName; m_scale = scale;
            m_shiftX = shiftX; m_shiftY = shiftY; m_oneTileSkin = oneTileSkin; m_numberColor = numberColor;
            m_soundThemeName = soundThemeName;
            m_diffuseTextureFileName = diffuseFileName; m_mixTextureFileName = mixFileName; m_normalTextureFileName = normalFileName;
        }

        public String toString()
        { return "{" + m_name + ", " + m_category + ", " + m_index + ", " + m_thumbnailFileName + ", " + m_soundTheme + ", " + m_diffuseTextureFileName + ", " + m_mixTextureFileName + ", " + m_normalTextureFileName + "}"; }

        public int compareTo(SkinDescription other)
        {
            // Categories compare as case-sensitive strings, so "metal" sorts before "wood". Within
            // one category, {wood,2} against {wood,5} returns a negative value.
            int compare = m_category.compareTo(other.m_category);
            // Within one category, skins are ordered by ascending m_index. Equal indexes give 0.
            if(compare == 0) compare = Integer.compare(m_index, other.m_index);
            return compare;
        }
    }

    public static class TileModelDescription
    {
        public String m_name;
        public String m_thumbnailFileName;
        public String m_modelFileName;
        /**
         * Radians, converted from the degrees in tile_models.xml by parseTileModelsFile.
         */
        public float m_modelAngle;
        public float m_textScale;
        public float m_reflectionScale;
        /**
         * Written only by loadModelThumbnail; it stays null until a decode succeeds.
         */
        public Bitmap m_thumbnailBitmap = null;

        public TileModelDescription(String name, String thumbnailFileName, String modelFileName, float modelAngle, float textScale, float reflectionScale)
        {
            m_name = name; m_thumbnailFileName = thumbnailFileName; m_modelFileName = modelFileName;
            m_modelAngle = modelAngle; m_textScale = textScale; m_reflectionScale = reflectionScale;
        }

        public String toString()
        { return "{" + m_name + ", " + m_thumbnailFileName + ", " + m_modelFileName + "}"; }
    }

    public static class BackgroundDescription
    {
        public String m_name;
        public String m_fileName;
        public String m_thumbnailFileName;
        public Bitmap m_thumbnailBitmap = null;

        /**
         * The no-argument form fills every string with "" rather than null, so toString and string
         * calls on the fields never meet null.
         */
        public BackgroundDescription()
        {
            m_name = "";
            m_fileName = "";
            m_thumbnailFileName = "";
            m_thumbnailBitmap = null;
        }

        public BackgroundDescription(String name, String fileName, String thumbnailFileName)
        {
            m_name = name;
            m_fileName = fileName;
            m_thumbnailFileName = thumbnailFileName;
        }

        public String toString()
        { return "{" + m_name + ", " + m_fileName + ", " + m_thumbnailFileName + "}"; }
    }

    //---------------------------------------------------------------------------------------------
    private static class ThumbnailsLoadingOperation extends AsyncTask<Void /*startInProcessArguments*/, Void /*progressType*/, Void /*resultType*/>
    {
        /**
         * Keeps the Options instance, the carousel mode and the view to call back; all of these,
         * plus the size, are fixed before execute.
         */
        private Options m_options;
        private Carousel.Mode m_mode;
        private MainView m_callBackView;
        private int m_maxSkinThumbnailSize;

        public ThumbnailsLoadingOperation(Options options, Carousel.Mode mode, MainView callBackView)
        {
            m_options = options; m_mode = mode; m_callBackView = callBackView;
            // The size is captured once when the task is constructed, so the whole background pass
            // scales every thumbnail to the same square size.
            m_maxSkinThumbnailSize = MainActivity.getInstance().getCarouselMaxSkinThumbnailSize();
            MainActivity.logMessage("Options.ThumbnailsLoadingOperation m_maxSkinThumbnailSize = " + m_maxSkinThumbnailSize);
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Only these three modes trigger loading. Any other mode loads nothing, yet
            // onPostExecute still calls the view back.
            if(m_mode == Carousel.Mode.TILESKINS)
                m_options.loadTileSkinsThumbnails(m_maxSkinThumbnailSize);
            else if(m_mode == Carousel.Mode.TABLESKINS)
                m_options.loadTableSkinsThumbnails(m_maxSkinThumbnailSize);
            else if(m_mode == Carousel.Mode.TILEMODELS)
                m_options.loadModelsThumbnails(m_maxSkinThumbnailSize);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) { }

        /**
         * onPostExecute runs on the UI thread after doInBackground returns. It passes the mode so
         * the view knows which carousel's thumbnails are now ready.
         */
        @Override
        protected void onPostExecute(Void result) { m_callBackView.onThumbnailsDownloaded(m_mode); }
    }

    //---------------------------------------------------------------------------------------------
    public ArrayList<SkinDescription> getTileSkins() { return m_tileSkins; }
    /**
     * The counts read the live lists, which stay at their parsed size because no code here adds or
     * removes entries after construction.
     */
    public int getTileSkinsCount() { return m_tileSkins.size(); }
    public ArrayList<SkinDescription> getTableSkins() { return m_tableSkins; }
    public int getTableSkinsCount() { return m_tableSkins.size(); }
    public ArrayList<TileModelDescription> getTileModels() { return m_tileModels; }
    /**
     * These report the flags set at the end of each bulk pass and are read without the lock the
     * loaders hold.
     */
    public boolean isTileSkinsThumbnailsLoaded() { return m_tileSkinsThumbnailsLoaded; }
    public boolean isTableSkinsThumbnailsLoaded() { return m_tableSkinsThumbnailsLoaded; }
    public boolean isModelsThumbnailsLoaded() { return m_modelsThumbnailsLoaded; }

    //---------------------------------------------------------------------------------------------
    private SkinDescription getTileSkin(String tileSkinName)
    {
        // A linear scan for an exact, case-sensitive match that returns the first hit. A null
        // argument makes compareTo throw NullPointerException, and callers must handle a null
        // return.
        Iterator<SkinDescription> skinItr = m_tileSkins.iterator();
        while(skinItr.hasNext())
        {
            SkinDescription description = skinItr.next();
            if(description.m_name.compareTo(tileSkinName) == 0) return description;
        }
        return null;
    }

    private SkinDescription getTableSkin(String tableSkinName)
    {
        // Same linear, exact-match lookup as getTileSkin, but over the table skins.
        Iterator<SkinDescription> skinItr = m_tableSkins.iterator();
        while(skinItr.hasNext())
        {
            SkinDescription description = skinItr.next();
            if(description.m_name.compareTo(tableSkinName) == 0) return description;
        }
        return null;
    }

    private TileModelDescription getTileModel(String tileModelName)
    {
        // Same lookup over the tile models; getCurrentTileModelDescription and setCurrentTileModel
        // apply the "cube_rounded" fallback when it returns null.
        Iterator<TileModelDescription> modelItr = m_tileModels.iterator();
        while(modelItr.hasNext())
        {
            TileModelDescription description = modelItr.next();
            if(description.m_name.compareTo(tileModelName) == 0) return description;
        }
        return null;
    }

    //---------------------------------------------------------------------------------------------
    public void setOptionsChangeObserver(OptionsChangeObserver callback)
    { m_changeObserver = callback; }

    //---------------------------------------------------------------------------------------------
}
