/*
 * Gathers the generated R ids into nested holder classes, one per resource type, so screens and
 * controls read strings, views, layouts, a flag, arrays, drawables and a raw file through one
 * import. Each field only copies its R constant, so renaming or removing a resource fails to
 * compile here first.
 */
package com.dratevan.base;

import com.dratevan.cutevalentinefree.R;

/**
 * The app's resource ids under the names the code uses.
 */
public final class AppResources {

    /**
     * Message ids here reach BaseActivity.showMessage as long toasts. For example, cannotOpenImage
     * is shown when the photo or an effect cannot be loaded, and cannotSaveImage when apply cannot
     * write the result.
     */
    public static final class StringIds {
        public static final int adMessage = R.string.adMessage;
        public static final int adMessageAlt = R.string.adMessageAlt;
        public static final int adMessageFallback = R.string.adMessageFallback;
        public static final int adMessageFallbackAlt = R.string.adMessageFallbackAlt;
        public static final int analyticsTrackerId = R.string.analyticsTrackerId;
        public static final int cacheAllNotice = R.string.cacheAllNotice;
        public static final int cancelled = R.string.cancelled;
        public static final int cannotImportFile = R.string.cannotImportFile;
        public static final int cannotOpenImage = R.string.cannotOpenImage;
        public static final int cannotSaveImage = R.string.cannotSaveImage;
        public static final int defaultText = R.string.defaultText;
        public static final int downloaded = R.string.downloaded;
        public static final int downloading = R.string.downloading;
        public static final int excludedPackages = R.string.excludedPackages;
        public static final int gestureHelp = R.string.gestureHelp;
        public static final int loading = R.string.loading;
        public static final int parseApplicationId = R.string.parseApplicationId;
        public static final int parseClientKey = R.string.parseClientKey;
        public static final int parseServer = R.string.parseServer;
        public static final int retrying = R.string.retrying;
        /**
         * Given together with loading to the progress dialog that fetches an effect in
         * EditorActivity.selectSpice.
         */
        public static final int spiceTask = R.string.spiceTask;
        public static final int sourceCamera = R.string.sourceCamera;
        public static final int sourceGallery = R.string.sourceGallery;
        public static final int sourceUnavailable = R.string.sourceUnavailable;
    }

    /**
     * EditorActivity casts some of these views to its own classes (editorToolbar,
     * editorBottomToolbar, seekBar), so each of those ids must sit on a view of that type in the
     * layout or a ClassCastException follows.
     */
    public static final class ViewIds {
        public static final int acceptButton = R.id.acceptButton;
        public static final int alignCenter = R.id.alignCenter;
        public static final int alignGroup = R.id.alignGroup;
        public static final int alignNormal = R.id.alignNormal;
        public static final int alignOpposite = R.id.alignOpposite;
        public static final int brightnessBar = R.id.brightnessBar;
        public static final int colorBar = R.id.colorBar;
        public static final int contrastBar = R.id.contrastBar;
        public static final int fontGrid = R.id.fontGrid;
        public static final int saturationBar = R.id.saturationBar;
        public static final int textInput = R.id.textInput;
        public static final int actionButton = R.id.actionButton;
        public static final int applyButton = R.id.applyButton;
        /**
         * BaseActivity shows the ad banner on create only when the screen's layout holds a view
         * with this id.
         */
        public static final int bannerContainer = R.id.bannerContainer;
        public static final int bottomPanel = R.id.bottomPanel;
        /**
         * Back outside select mode clicks the bottom toolbar with the view found under this id,
         * doing what its cancel does.
         */
        public static final int cancelButton = R.id.cancelButton;
        public static final int closeButton = R.id.closeButton;
        public static final int editorBottomToolbar = R.id.editorBottomToolbar;
        /**
         * Invalidated on every refreshViews so the document is redrawn.
         */
        public static final int editorSurface = R.id.editorSurface;
        public static final int editorToolbar = R.id.editorToolbar;
        public static final int effectGallery = R.id.effectGallery;
        /**
         * The editor's mode listener maps effectsButton to mode 3, filtersButton to 4 and every
         * other view it is set on, here textButton, to 5.
         */
        public static final int effectsButton = R.id.effectsButton;
        public static final int filtersButton = R.id.filtersButton;
        public static final int textButton = R.id.textButton;
        public static final int eraseButton = R.id.eraseButton;
        public static final int filterPanel = R.id.filterPanel;
        public static final int hintView = R.id.hintView;
        public static final int houseAds = R.id.houseAds;
        public static final int imageSource = R.id.imageSource;
        public static final int imageView = R.id.imageView;
        /**
         * Clicking the view under this id leaves the intro for StartActivity with the skip action.
         */
        public static final int introStart = R.id.introStart;
        public static final int photo = R.id.photo;
        public static final int restoreButton = R.id.restoreButton;
        public static final int rotateButton = R.id.rotateButton;
        /**
         * Cast to BrushSizeBar in setMode, which shows the erase thumb for every mode but 2.
         */
        public static final int seekBar = R.id.seekBar;
        public static final int selectButton = R.id.selectButton;
        public static final int textPanel = R.id.textPanel;
        public static final int textView = R.id.textView;
        public static final int toolbarContainer = R.id.toolbarContainer;
        public static final int topPanel = R.id.topPanel;
    }

    public static final class LayoutIds {
        public static final int bottomToolbarLayout = R.layout.bottom_toolbar;
        /**
         * The editor layout is set only after the SpiceService exists, since its toolbars ask for
         * the service while inflating.
         */
        public static final int editor = R.layout.editor;
        public static final int filtersToolbarLayout = R.layout.filters_toolbar;
        public static final int textToolbarLayout = R.layout.text_toolbar;
        public static final int eraseHelpLayout = R.layout.erase_help;
        public static final int houseadsLayout = R.layout.houseads;
        public static final int intro = R.layout.intro;
        public static final int restoreHelpLayout = R.layout.restore_help;
        public static final int start = R.layout.start;
        public static final int toolbarLayout = R.layout.toolbar;
    }

    public static final class BoolIds {
        /**
         * Read as a boolean resource, so its value can differ per resource configuration.
         */
        public static final int showHouseAds = R.bool.showHouseAds;
    }

    public static final class ArrayIds {
        public static final int descriptionArray = R.array.descriptionArray;
        public static final int iconArray = R.array.iconArray;
        public static final int packageList = R.array.packageList;
        public static final int titleArray = R.array.titleArray;
    }

    public static final class Drawables {
        public static final int defaultPhoto = R.drawable.default_photo;
        public static final int placeholder = R.drawable.placeholder;
    }

    public static final class RawResources {
        public static final int certificate = R.raw.certificate;
    }
}
