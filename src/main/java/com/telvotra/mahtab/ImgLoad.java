package com.telvotra.mahtab;

import android.os.Environment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads pictures with Glide. The "FCash" loaders use the copy that SplashActivity and
 * StoryInformation download into the image cache when there is one, and the URL otherwise.
 */
public class ImgLoad {

    /** The cache folder and file name that SplashActivity.downloadUrl and StoryInformation.downloadUrl write. */
    static File cachedFile(String url) {

        String dirPath = Environment.getExternalStorageDirectory() + "/Android/data/ir.fandoghestan.mahtab/.cash/images/";
        // Slashes and colons are replaced so the whole URL becomes one file name. For example,
        // "x:y/z.png" becomes "x^y%z.png".
        return new File(dirPath + url.replace("/", "%").replace(":", "^"));

    }

    public void loadImageFCash(String url, ImageView imageView) {

        File file = cachedFile(url);
        // Prefers the downloaded copy. Otherwise the picture is loaded from the URL.
        if (file.exists()) {
            Glide.with(G.context).load(file).into(imageView);
        } else {
            Glide.with(G.context).load(url).into(imageView);
        }

    }

    /** A page picture fills the page as a whole, so it is never cropped. */
    public void loadImageFCashForStory(String url, ImageView imageView) {

        File file = cachedFile(url);
        if (file.exists()) {
            Glide.with(G.context).load(file).fitCenter().into(imageView);
        } else {
            Glide.with(G.context).load(url).fitCenter().into(imageView);
        }

    }

    public void loadImageDirectly(String url, ImageView imageView) {

        // Never looks in the cache.
        Glide.with(G.context).load(url).into(imageView);

    }

}
