/*
 * Loads avatar images into ImageViews through Glide. The public entry points pick a RequestManager
 * (from a Context, from a Fragment, or one passed in) and turn their arguments into a fetch URL, a
 * cache signature and drawable ids. All of them end in loadInto, which builds one set of request
 * options and starts the load. The cache bypasses apply only while the account's cache-control
 * switch is on, and that switch is read on every call. Group avatars use the group's image
 * timestamp from GroupOwnership as the signature, so markImageUpdated there makes the next load
 * miss the old cached image.
 */
package com.selsatec.chat.cache;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.selsatec.android.widget.WidgetUtils;
import com.selsatec.chat.MyApplication;
import com.selsatec.chat.R;
import com.selsatec.chat.logic.sns_group.GroupsFragment;

import account.AccountManager2;
import launcher.ChatLauncher;

/**
 * Declared abstract only to hold static helpers; it keeps no state.
 */
public abstract class AvatarLoader
{
    /**
     * Binds the request to the given Context and then behaves exactly like loadAvatarWithManager.
     */
    public static void loadAvatar(Context context,
                                  String avatarToken,
                                  String defaultAvatarUrl,
                                  ImageView target,
                                  int corner,
                                  int border,
                                  boolean diskCacheStrategy,
                                  boolean skipMemoryCache)
    {
        loadAvatarWithManager(Glide.with(context),
                avatarToken,
                defaultAvatarUrl,
                target,
                corner,
                border,
                diskCacheStrategy,
                skipMemoryCache);
    }

    /**
     * Same as loadAvatar, but Glide ties the request to the fragment's lifecycle, so the load
     * stops with the fragment.
     */
    public static void loadAvatarForFragment(Fragment fragment,
                                             String avatarToken,
                                             String defaultAvatarUrl,
                                             ImageView target,
                                             int corner,
                                             int border,
                                             boolean diskCacheStrategy,
                                             boolean skipMemoryCache)
    {
        loadAvatarWithManager(Glide.with(fragment),
                avatarToken,
                defaultAvatarUrl,
                target,
                corner,
                border,
                diskCacheStrategy,
                skipMemoryCache);
    }

    /**
     * Converts the token with ChatLauncher.getAvatarUrl and uses defaultAvatarUrl as the cache
     * signature. border is passed on as loadInto's error drawable id, and -1 means no placeholder.
     */
    public static void loadAvatarWithManager(RequestManager manager,
                                                  String avatarToken,
                                                  String defaultAvatarUrl,
                                                  ImageView target,
                                                  int corner,
                                                  int border,
                                                  boolean diskCacheStrategy,
                                                  boolean skipMemoryCache)
    {
        loadInto(
                manager,
                ChatLauncher.getAvatarUrl(avatarToken),
                defaultAvatarUrl,
                target,
                corner,
                border,
                -1,
                diskCacheStrategy,
                skipMemoryCache);
    }

    /**
     * Both the error and the placeholder drawable are placeHolderResId, or the default group icon
     * when it is -1; for example, -1 gives groupchat_groups_icon_default for both. The disk cache
     * is bypassed whenever cache control is on. The memory cache is bypassed only when
     * useCacheSignature is also set.
     */
    public static void loadGroupAvatar(RequestManager manager,
                                       String gid,
                                       ImageView target,
                                       int corner,
                                       boolean useCacheSignature,
                                       int placeHolderResId)
    {
        boolean diskCacheStrategy = AccountManager2.getInstance().isCacheControlEnabled();
        // The provider may be null, and then no signature is applied.
        GroupOwnership groups = MyApplication.getInstance().getAppComponent().getGroupsProvider();
        // Null when the group is unknown or has no positive image timestamp, so the load then
        // carries no signature.
        String imageVersion = groups != null ? groups.getImageVersion(gid) : null;
        loadInto(
                manager,
                GroupsFragment.buildAvatarUrl(gid),
                imageVersion,
                target,
                corner,
                placeHolderResId != -1 ? placeHolderResId : R.drawable.groupchat_groups_icon_default,
                placeHolderResId == -1 ? R.drawable.groupchat_groups_icon_default : placeHolderResId,
                diskCacheStrategy,
                useCacheSignature && diskCacheStrategy);
    }

    /**
     * Loads avatarToken as given, without ChatLauncher conversion, and adds placeholderRes as the
     * placeholder; border again fills the error slot.
     */
    public static void loadAvatarWithPlaceholder(Context context,
                                                 String avatarToken,
                                                 String defaultAvatarUrl,
                                                 ImageView target,
                                                 int corner,
                                                 int border,
                                                 int placeholderRes,
                                                 boolean diskCacheStrategy,
                                                 boolean skipMemoryCache)
    {
        loadInto(
                Glide.with(context),
                avatarToken,
                defaultAvatarUrl,
                target,
                corner,
                border,
                placeholderRes,
                diskCacheStrategy,
                skipMemoryCache);
    }

    /**
     * Adds each option only when its argument asks for it, then starts the load with a cross-fade.
     * For error and placeholderRes, zero or less means none, which covers the -1 that other
     * callers pass.
     */
    public static void loadInto(RequestManager manager,
                                     String fetchUrl,
                                     String signature,
                                     ImageView target,
                                     int corner,
                                     int error,
                                     int placeholderRes,
                                     boolean diskCacheStrategy,
                                     boolean skipMemoryCache)
    {
        BaseRequestOptions options = new RequestOptions();

        // A signature becomes part of Glide's cache key, so a new signature string forces a fresh
        // fetch instead of reusing a cached image; null keeps the plain URL key.
        if(signature != null)
        {
            options = options.signature(new ObjectKey(signature));
        }

        // Both cache bypasses below need this account switch; with it off, the two flags have no
        // effect.
        boolean enabled = AccountManager2.getInstance().isCacheControlEnabled();

        if(diskCacheStrategy && enabled)
        {
            // NONE keeps this image out of the disk cache, so it is neither stored there nor
            // served from it.
            options = options.diskCacheStrategy(DiskCacheStrategy.NONE);
        }

        if(skipMemoryCache && enabled)
        {
            options = options.skipMemoryCache(true);
        }

        // CenterCrop runs first, so the corners are rounded on the already cropped bitmap. corner
        // goes through WidgetUtils.dipToPx; a value of 0 or less leaves the image untransformed.
        if(corner > 0)
        {
            options = options.transform(new MultiTransformation<>(new CenterCrop(),
                    new RoundedCorners(WidgetUtils.dipToPx(MyApplication.getInstance(), corner))));
        }

        if(error > 0)
        {
            options = options.error(error);
        }

        if(placeholderRes > 0)
        {
            options = options.placeholder(placeholderRes);
        }

        // Enabling cross-fade makes the placeholder fade out while the image fades in, instead of
        // the image drawing over it.
        manager.load(fetchUrl)
                .transition(DrawableTransitionOptions.with(new DrawableCrossFadeFactory.Builder()
                        .setCrossFadeEnabled(true)
                        .build()))
                .apply(options)
                .into(target);
    }
}
