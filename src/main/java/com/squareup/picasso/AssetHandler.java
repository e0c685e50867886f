package com.squareup.picasso;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.IOException;

import okio.Okio;
import okio.Source;

public class AssetHandler extends RequestHandler {
   public AssetManager assetManager;
   public final Object lock = new Object();
   public final Context context;

   public AssetHandler(Context context) {
      this.context = context;
   }

   @Override
   public boolean canHandleRequest(Request data) {
      Uri uri = data.uri;
      return "file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0));
   }

   @Override
   public RequestHandler.Result load(Request data, int networkPolicy) throws IOException {
      if (assetManager == null) {
         // The null test is repeated inside the lock so that only the first caller to get there
         // fetches the AssetManager.
         synchronized (lock) {
            if (assetManager == null) {
               assetManager = context.getAssets();
            }
         }
      }

      // 22 is the length of "file:///android_asset/"
      Source source = Okio.source(assetManager.open(data.uri.toString().substring(22)));
      return new RequestHandler.Result(source, Picasso.LoadedFrom.DISK);
   }
}
