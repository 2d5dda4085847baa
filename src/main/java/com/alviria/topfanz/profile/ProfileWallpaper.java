/*
 * Builds a repeating background drawable from three images: the fan's team logo, the fixed alviria
 * image and a country image, all scaled to one square size. A single lazily created instance keeps
 * the application context and the screen metrics, which are read once. build derives the image
 * size and paddings from those metrics and scales the three bitmaps. It lays them out in a 3x3
 * grid where each row is the one above rotated right by one, so every image appears once in each
 * row and column. The grid goes to Bitmaps.combineImageIntoOne, and the result is wrapped with
 * repeat tiling on both axes.
 */
package com.alviria.topfanz.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.alviria.topfanz.R;
import com.alviria.topfanz.teams.Team;
import com.alviria.topfanz.teams.Teams;
import com.alviria.topfanz.utils.Bitmaps;
import com.alviria.topfanz.utils.Countries;

/**
 * A BitmapDrawable for the profile screen background.
 */
public class ProfileWallpaper {
    /**
     * Set by the first getInstance call and never replaced afterwards.
     */
    private static ProfileWallpaper INSTANCE;
    private final Context context;
    private final WindowManager windowManager;
    /**
     * Filled once by the constructor from the default display and reused by every build.
     */
    private final DisplayMetrics metrics;

    /**
     * Single shared instance. The first caller's application context is kept, and the display
     * metrics are read only once, in the constructor, so every later build uses the screen size
     * from that first call.
     */
    public static ProfileWallpaper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ProfileWallpaper(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private ProfileWallpaper(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    public BitmapDrawable build(String teamId, String country) {
        // Determine the drawable size so that it allows for 3 images in half the screen width including padding
        int padding = (int) (20 * metrics.density); // 20dp padding everywhere
        int paddingLeft = (int) (10 * metrics.density); // left padding is 10dp
        // Worked example at density 2 and 1080 px width: padding 40, paddingLeft 20, width 540,
        // imageSize 180 - 40 = 140, drawable 3*140 + 3*40 = 540 square.
        int width = metrics.widthPixels / 2;

        // The same value serves as width and height, so every cell is square.
        int imageSize = (width / 3) - padding;
        int imageWidth = imageSize;
        int imageHeight = imageSize;

        int drawableWidth = 3 * imageWidth + 3 * padding;
        int drawableHeight = 3 * imageHeight + 3 * padding;

        Bitmap favoriteTeamBitmap = getTeamBitmap(teamId, imageWidth, imageHeight);
        Bitmap alviriaBitmap = getAlviriaBitmap(imageWidth, imageHeight);
        Bitmap countryBitmap = getCountryBitmap(country, imageWidth, imageHeight);

        // Cells are filled row by row as team/alviria/country, then country/team/alviria, then
        // alviria/country/team.
        Bitmap[][] bitmaps = createBitmaps(favoriteTeamBitmap, alviriaBitmap, countryBitmap);
        Bitmap bitmap = Bitmaps.combineImageIntoOne(drawableWidth, drawableHeight, padding, paddingLeft, bitmaps);

        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        // Repeating on both axes lets one 3x3 block fill a view larger than the drawable.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        return drawable;
    }

    private Bitmap getTeamBitmap(String teamId, int imageWidth, int imageHeight) {
        // The team's pickFavoriteTeamLogoDrawableId resource is the image used for the team cell.
        Team team = Teams.getInstance().get(teamId);
        return Bitmaps.getScale(context.getResources(), team.pickFavoriteTeamLogoDrawableId, imageWidth, imageHeight);
    }

    private Bitmap getAlviriaBitmap(int imageWidth, int imageHeight) {
        return Bitmaps.getScale(context.getResources(), R.drawable.alviria, imageWidth, imageHeight);
    }

    private Bitmap getCountryBitmap(String country, int imageWidth, int imageHeight) {
        // The country string is mapped to a drawable resource id through the Countries lookup.
        Integer resource = Countries.getInstance().getDrawable(country);
        return Bitmaps.getScale(context.getResources(), resource, imageWidth, imageHeight);
    }

    private Bitmap[][] createBitmaps(Bitmap favoriteTeamBitmap, Bitmap alviriaBitmap, Bitmap countryBitmap) {
        Bitmap[][] bitmaps = new Bitmap[3][3];

        bitmaps[0][0] = favoriteTeamBitmap;
        bitmaps[0][1] = alviriaBitmap;
        bitmaps[0][2] = countryBitmap;

        bitmaps[1][0] = countryBitmap;
        bitmaps[1][1] = favoriteTeamBitmap;
        bitmaps[1][2] = alviriaBitmap;

        bitmaps[2][0] = alviriaBitmap;
        bitmaps[2][1] = countryBitmap;
        bitmaps[2][2] = favoriteTeamBitmap;
        return bitmaps;
    }
}
