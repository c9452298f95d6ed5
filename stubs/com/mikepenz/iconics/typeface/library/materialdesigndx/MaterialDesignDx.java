// Stand-in for com.mikepenz.iconics.typeface.library.materialdesigndx.MaterialDesignDx (the
// Iconics "Material Design DX" icon font): a placeholder typeface on the Iconics ITypeface API.
// The font is a copy of DejaVu Sans Mono Bold (assets/fonts/materialdesigndx.ttf) and each icon
// the app names is drawn as one plain letter of it.
package com.mikepenz.iconics.typeface.library.materialdesigndx;

import android.graphics.Typeface;

import com.mikepenz.iconics.Iconics;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MaterialDesignDx implements ITypeface {

    public static final MaterialDesignDx INSTANCE = new MaterialDesignDx();

    private static final String FONT_ASSET = "fonts/materialdesigndx.ttf";

    private Typeface typeface;

    private MaterialDesignDx() {
    }

    /** Loaded from the app's assets through the context given to Iconics.init. */
    @Override
    public synchronized Typeface getRawTypeface() {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(Iconics.getApplicationContext().getAssets(), FONT_ASSET);
        }
        return typeface;
    }

    /** The font is an asset, not a font resource. */
    @Override
    public int getFontRes() {
        // This stub always returns 0, which names no resource; the library's MaterialDesignDx
        // returns the id of the font resource it ships with.
        return 0;
    }

    @Override
    public Map<String, Character> getCharacters() {
        Map<String, Character> characters = new LinkedHashMap<>();
        for (Icon icon : Icon.values()) {
            characters.put(icon.name(), icon.character);
        }
        return characters;
    }

    @Override
    public String getMappingPrefix() {
        return "gmf";
    }

    @Override
    public String getFontName() {
        return "Material Design DX (placeholder)";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return Icon.values().length;
    }

    @Override
    public List<String> getIcons() {
        return new ArrayList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "DejaVu fonts";
    }

    @Override
    public String getUrl() {
        return "https://dejavu-fonts.github.io/";
    }

    @Override
    public String getDescription() {
        return "Placeholder letters standing in for the Material Design DX icons.";
    }

    @Override
    public String getLicense() {
        return "Bitstream Vera Fonts license (DejaVu changes in the public domain)";
    }

    @Override
    public String getLicenseUrl() {
        return "https://dejavu-fonts.github.io/License.html";
    }

    @Override
    public IIcon getIcon(String key) {
        return Icon.valueOf(key);
    }

    /**
     * This enum has only eight icons, so getIcon throws IllegalArgumentException from valueOf for
     * any other name; the library's enum covers the whole icon set.
     */
    public enum Icon implements IIcon {
        gmf_home('H'),
        gmf_person('P'),
        gmf_edit('E'),
        gmf_rate_review('R'),
        gmf_logout('L'),
        gmf_description('D'),
        gmf_share('S'),
        gmf_search('F');

        private final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            return "{" + getName() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            return INSTANCE;
        }
    }
}
