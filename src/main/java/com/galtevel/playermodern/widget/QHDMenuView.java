/*
 * Builds a TV-style menu out of columns laid side by side: a root menu with six entries, where
 * each choice appends a column to its right. viewStack keeps the ListPanel columns in the same
 * order as the child views. Data comes from AuthService Rx requests, and only the newest request
 * is kept in subscription, to be disposed when columns are trimmed or the view detaches. A chosen
 * channel or VOD passes through an optional lock-password dialog before it reaches
 * OnChannelActionListener. playChannel stores the channel, package and parent names in Prefs so
 * that showPackages, showChannelList and show can reopen the same path. Navigation keys and
 * touches restart a delayed auto-hide.
 */
package com.galtevel.playermodern.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galtevel.playermodern.LoginActivity;
import com.galtevel.playermodern.R;
import com.galtevel.playermodern.net.AuthService;
import com.galtevel.playermodern.util.CodeParams;
import com.galtevel.playermodern.util.DelayedRunner;
import com.galtevel.playermodern.util.DensityUtil;
import com.galtevel.playermodern.util.Logger;
import com.galtevel.playermodern.util.Prefs;
import com.galtevel.playermodern.model.Authentification;
import com.galtevel.playermodern.model.Channel;
import com.galtevel.playermodern.model.ChannelContainer;
import com.galtevel.playermodern.model.Channels;
import com.galtevel.playermodern.model.Menu;
import com.galtevel.playermodern.model.Package;
import com.galtevel.playermodern.model.PackageList;
import com.galtevel.playermodern.model.UserInfo;
import com.galtevel.playermodern.model.VersionInfo;
import com.galtevel.playermodern.model.VodChannel;
import com.galtevel.playermodern.model.VodChannels;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class QHDMenuView extends LinearLayout {
    /**
     * Ordered columns; index 0 is always the root MenuView added by setupMainMenu. Entries added
     * through addStep or showDecodeSettings sit at the same index as their child view. The
     * settings pages added only with addView are children but not entries here.
     */
    private List<ListPanel> viewStack = new ArrayList<>();
    /**
     * Pending auto-hide for the whole menu; scheduleHide posts to it and hide cancels it.
     */
    private DelayedRunner hideTimer = new DelayedRunner();
    /**
     * Read once at construction and passed to every AuthService request. It stays null in the
     * layout editor, so the preview never touches CodeParams.
     */
    private UserInfo userInfo = isInEditMode() ? null : CodeParams.getUserInfo();
    /**
     * Holds only the most recently started request, because each load method overwrites it.
     * trimStepsAfter and onDetachedFromWindow dispose it. The authentication request in
     * showDaysRemaining is not stored here.
     */
    private Disposable subscription;
    /**
     * The live channel last chosen and the list it was chosen from; playNext, playPrevious and
     * playChannelAt step through this pair. playVod clears both. A favorite chosen from
     * showContainers sets the list to null, which turns stepping off.
     */
    private Channel currentChannel;
    private List<Channel> channelList;
    /**
     * When null, playChannel and playVod return before doing anything, so nothing plays and no
     * stats are saved.
     */
    private OnChannelActionListener actionListener;
    
    /**
     * Shared by every request and only logs the error. A failed load therefore adds no column, and
     * the menu stays as it was.
     */
    private Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            Logger.error(throwable, "");
        }
    };

    public QHDMenuView(Context context) {
        this(context, null);
    }

    public QHDMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here, so init builds the root menu however the view is
     * created.
     */
    public QHDMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Linear search by name that skips packages whose name is null and returns the first match, or
     * -1 when nothing matches or the list is empty. For example, ["News", null, "Sports"] searched
     * for "Sports" returns 2.
     */
    private int indexOfPackage(List<Package> packages, String item) {
        for (int i = 0; i < packages.size(); i++) {
            String name = packages.get(i).getName();
            if (name == null) continue;
            if (name.equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A packageId of -1 asks for the top level and is sent as a null id. The id is passed on to
     * showPackages so it knows whether to restore the saved parent or the saved package.
     */
    private void loadPackages(long packageId) {
        subscription = AuthService.getPackages(packageId == -1 ? null : packageId, userInfo).subscribe(new Consumer<PackageList>() {
            @Override
            public void accept(PackageList packageList) {
                showPackages(packageList.bouquets, packageId);
            }
        }, errorHandler);
    }

    /**
     * Loads VOD sub-packages under packageId and carries isSeries on, so the new column decides
     * what its leaf packages do.
     */
    private void loadPackagesWithFilter(long packageId, boolean isSeries) {
        subscription = AuthService.getVodPackages(packageId, userInfo).subscribe(new Consumer<PackageList>() {
            @Override
            public void accept(PackageList packageList) {
                showPackagesForMode(packageList.bouquets, isSeries);
            }
        }, errorHandler);
    }

    /**
     * Runs for every dispatched key event, both press and release, so each navigation press pushes
     * the auto-hide further away.
     */
    private void handleKeyEvent(KeyEvent event) {
        if (isNavigationKey(event.getKeyCode())) {
            scheduleHide();
        }
    }

    /**
     * Returns before counting the play when no listener is set. Otherwise it bumps openTimes and
     * lastTime, saves the channel, and records channel, package and parent names that later let
     * the menu reopen at this channel. The menu is hidden before the listener is told.
     */
    private void playChannel(Channel channel) {
        if (actionListener == null) return;

        channel.openTimes++;
        channel.lastTime = System.currentTimeMillis();
        CodeParams.saveChannel(channel);
        // last_channel is also written by playVod; channelName is the key that showChannelList
        // searches for to refocus this channel.
        Prefs.putString("last_channel", channel.name);
        Prefs.putString("channelName", channel.getName());
        Package curPack = CodeParams.getPackage(channel.getPackId().intValue());
        Prefs.putString("packageName", curPack.getName());
        int parentId = curPack.getParentId().intValue();
        // A parent id of -1 marks a top-level package. The string "-1" is the same marker that
        // showPackages and show test for.
        if (parentId == -1) {
            Prefs.putString("parentName", "-1");
        } else {
            Prefs.putString("parentName", CodeParams.getPackage(parentId).getName());
        }
        setVisibility(GONE);
        actionListener.onChannelSelected(channel);
    }

    /**
     * Shows the favorite and lock toggles for one container and applies each change through the
     * container's setters, then redraws the panel that owns it. Favorite changes and locking take
     * effect at once. Unlocking waits for the password dialog.
     */
    private void showFavoriteDialog(final ChannelContainer channel, final ListPanel panel) {
        FavoriteLockDialog dialog = new FavoriteLockDialog(getContext(), channel.isFavorite(), channel.isLock());
        dialog.show();
        dialog.setListener(new FavoriteLockDialog.FavoriteLockListener() {
            @Override
            public void onFavoriteChanged(boolean isSelected) {
                channel.setIsFavorite(isSelected);
                panel.refresh();
            }

            @Override
            public void onLockChanged(boolean isSelected) {
                if (isSelected) {
                    channel.setIsLock(true);
                    panel.refresh();
                } else {
                    // Unlocking only happens in the password view's action. Closing this dialog
                    // any other way leaves the container locked.
                    final Dialog unLockdialog = new Dialog(getContext(), R.style.DialogTheme);
                    LockPasswordView view = new LockPasswordView(getContext());
                    unLockdialog.setContentView(view);
                    unLockdialog.show();

                    view.setAction(new LockPasswordView.OnActionListener() {
                        @Override
                        public void onAction() {
                            Logger.info("on enter");
                            unLockdialog.dismiss();
                            channel.setIsLock(false);
                            panel.refresh();
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the episodes of a series package, hides the menu, and opens the series dialog titled
     * with the package name.
     */
    private void openVodPackage(final Package pack) {
        subscription = AuthService.getVodChannels(pack.id, userInfo).subscribe(new Consumer<VodChannels>() {
            @Override
            public void accept(VodChannels vodChannels) {
                hide();
                showVodSeries(pack.name, vodChannels.channels);
            }
        }, errorHandler);
    }

    /**
     * Hides the menu and opens a details dialog sized from the screen. On 1920x1080 that gives
     * 1305x683 px, because 1920*.68 = 1305.6 and 1080*.633 = 683.64, both truncated by the int
     * cast. Enter, D-pad center or a click on the logo plays the VOD through the lock check and
     * then closes the dialog.
     */
    private void showVodInfo(final VodChannel vod) {
        hide();
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        VodInfoView view = new VodInfoView(getContext());
        view.setData(vod);
        dialog.setContentView(view);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout((int) (DensityUtil.getScreenWidth() * .68), (int) (DensityUtil.getScreenHeight() * .633));
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // The key action is not checked, so the first matching event, normally the press,
                // plays the VOD and dismisses the dialog. Any other key returns false and keeps
                // the default dialog handling, such as back.
                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        playVodChecked(vod);
                        dialog.dismiss();
                        return true;
                }
                return false;
            }
        });
        view.setAction(new VodInfoView.OnLogoClickListener() {
            @Override
            public void onLogoClick() {
                playVodChecked(vod);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Adding the view and the stack entry together keeps child index and stack index equal, which
     * trimStepsAfter relies on. The cast means every ListPanel passed here must also be a View.
     */
    private void addStep(ListPanel panel) {
        View view = (View) panel;
        addView(view);
        viewStack.add(panel);
    }

    /**
     * The dialog only receives the name and episode count. A picked position counts from the end
     * of the list: with 10 episodes, position 0 plays element 9 and position 9 plays element 0.
     */
    private void showVodSeries(String categoryName, final List<VodChannel> vodChannelList) {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        VodSeriesView view = new VodSeriesView(getContext());
        view.setSeriesInfo(categoryName, vodChannelList.size());
        dialog.setContentView(view);

        view.setAction(new VodSeriesView.OnSeriesItemListener() {
            @Override
            public void onItemSelected(int position) {
                dialog.dismiss();
                playVodChecked(vodChannelList.get(vodChannelList.size() - position - 1));
            }
        });
        dialog.show();
    }

    /**
     * Favorites column. Each container is checked in order for a live channel, then a VOD, and
     * otherwise treated as a package. A live favorite is played with a null list, so next,
     * previous and number selection do nothing until a channel is picked from a full list.
     */
    private void showContainers(final List<ChannelContainer> channelContainers) {
        final ChannelListView listPanel = new ChannelListView(getContext());
        listPanel.setData(channelContainers);
        addStep(listPanel);

        listPanel.setOnAction(new ChannelListView.ChannelListener() {
            @Override
            public void onSelect(int position) {
                Channel channel = channelContainers.get(position).getChannel();
                VodChannel vodChannel = channelContainers.get(position).getVodChannel();
                final Package pack = channelContainers.get(position).getPack();
                if (channel != null) {
                    selectChannel(channel, null);
                } else if (vodChannel != null) {
                    playVodChecked(vodChannel);
                } else {
                    // Reached only when the container has neither a channel nor a VOD, so it must
                    // hold a package. A locked package opens only after the password action.
                    if (pack.isLock) {
                        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                        LockPasswordView view = new LockPasswordView(getContext());
                        dialog.setContentView(view);
                        dialog.show();

                        view.setAction(new LockPasswordView.OnActionListener() {
                            @Override
                            public void onAction() {
                                Logger.info("on enter");
                                dialog.dismiss();
                                openVodPackage(pack);
                            }
                        });
                    } else {
                        openVodPackage(pack);
                    }
                }
            }

            // Hides the menu and opens the favorite and lock dialog for the item, redrawing this
            // column afterwards.
            @Override
            public void onClick(int position) {
                setVisibility(GONE);
                showFavoriteDialog(channelContainers.get(position), listPanel);
            }
        });
    }

    /**
     * Adds a package column and, when Prefs hold a last-played path, preselects it and starts
     * loading the next level. At the top level (packageId -1) with a saved parent, it selects the
     * parent and loads its children. That calls back here with a real id, where the second branch
     * selects the saved package and loads its channels. With parent "Sports" and package
     * "Football", the first pass picks Sports and the second picks Football; showChannelList then
     * focuses the channel. The second branch runs for any list that contains the saved package
     * name.
     */
    private void showPackages(final List<Package> packages, final Long packageId) {
        final PackageView packagePanel = new PackageView(getContext());
        packagePanel.setPackage(packages);

        String parentName = Prefs.getString("parentName", "-1");
        String packageName = Prefs.getString("packageName", "-1");

        if (!parentName.equals("-1") && packageId == -1) {
            int index = indexOfPackage(packages, parentName);
            Logger.debug("parentName: " + packageName + "position : " + index);
            if (index != -1) {
                packagePanel.setPosition(index);
                packagePanel.getFocus();
                Package parent = packages.get(index);
                loadPackages(parent.getId());
            }
        } else if (!packageName.equals("-1")) {
            int index = indexOfPackage(packages, packageName);
            if (index != -1) {
                packagePanel.setPosition(index);
                packagePanel.getFocus();
                Package pack = packages.get(index);
                loadChannels(pack.getId());
            }
        }

        addStep(packagePanel);

        // Selecting and clicking act the same. Columns right of this one are dropped and their
        // request cancelled. Then type "2" loads sub-packages and type "1" loads live channels;
        // any other type adds nothing.
        packagePanel.setOnAction(new PackageView.OnItemActionListener() {
            @Override
            public void onItemSelected(int position) {
                int stepPosition = viewStack.indexOf(packagePanel);
                trimStepsAfter(stepPosition);
                Package pack = packages.get(position);
                if ("2".equals(pack.type)) {
                    loadPackages(pack.id);
                } else if ("1".equals(pack.type)) {
                    loadChannels(pack.id);
                }
            }

            @Override
            public void onItemClick(int position) {
                int stepPosition = viewStack.indexOf(packagePanel);
                trimStepsAfter(stepPosition);
                Package pack = packages.get(position);
                if ("2".equals(pack.type)) {
                    loadPackages(pack.id);
                } else if ("1".equals(pack.type)) {
                    loadChannels(pack.id);
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });
    }

    /**
     * VOD variant of showPackages, with no path restore. Type "2" always opens sub-packages. For
     * type "1" leaves, films mode (isSeries false) lists the VODs on select or click. Series mode
     * opens the episodes only on click, after a password if the package is locked, and a long
     * click opens the favorite and lock dialog for the package.
     */
    private void showPackagesForMode(final List<Package> packages, final boolean isSeries) {
        final PackageView packagePanel = new PackageView(getContext());
        packagePanel.setPackage(packages);
        addStep(packagePanel);

        packagePanel.setOnAction(new PackageView.OnItemActionListener() {
            @Override
            public void onItemLongClick(int position) {
                if (isSeries && packages.get(position).type.equals("1")) {
                    setVisibility(GONE);
                    showFavoriteDialog(new ChannelContainer(packages.get(position)), packagePanel);
                }
            }

            @Override
            public void onItemSelected(int position) {
                trimStepsAfter(viewStack.indexOf(packagePanel));
                Package pack = packages.get(position);
                if ("2".equals(pack.type)) {
                    loadPackagesWithFilter(pack.id, isSeries);
                } else if ("1".equals(pack.type) && !isSeries) {
                    loadVodChannels(pack.id);
                }
            }

            @Override
            public void onItemClick(int position) {
                trimStepsAfter(viewStack.indexOf(packagePanel));
                final Package pack = packages.get(position);
                if ("2".equals(pack.type)) {
                    loadPackagesWithFilter(pack.id, isSeries);
                } else if ("1".equals(pack.type)) {
                    if (!isSeries) {
                        loadVodChannels(pack.id);
                    } else {
                        if (pack.isLock) {
                            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
                            LockPasswordView view = new LockPasswordView(getContext());
                            dialog.setContentView(view);
                            dialog.show();

                            view.setAction(new LockPasswordView.OnActionListener() {
                                @Override
                                public void onAction() {
                                    Logger.info("on enter");
                                    dialog.dismiss();
                                    openVodPackage(pack);
                                }
                            });
                        } else {
                            openVodPackage(pack);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first channel whose name equals item, or -1 if none does.
     */
    private int indexOfChannel(List<Channel> channels, String item) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getName().equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps columns 0..position and removes every child view after it. This also removes settings
     * pages that were added with addView only, because it counts children rather than stack
     * entries. For example, a stack of [menu, packages, subpackages, channels] trimmed at 1
     * removes two views and leaves [menu, packages]. position must be a current stack index.
     */
    private void trimStepsAfter(int position) {
        // remove views after this position
        int viewCount = getChildCount();
        removeViews(position + 1, viewCount - position - 1);

        // clear the state after this position as well
        viewStack.subList(position + 1, viewStack.size()).clear();

        // Cancel any in-flight requests
        if (subscription != null) subscription.dispose();
    }

    /**
     * Loads the channels of a type "1" live package into a new LiveChannelView column.
     */
    private void loadChannels(long categoryId) {
        subscription = AuthService.getChannels(categoryId, userInfo).subscribe(new Consumer<Channels>() {
            @Override
            public void accept(Channels channels) {
                showChannelList(channels.channels);
            }
        }, errorHandler);
    }

    /**
     * For a locked channel the menu hides and nothing changes until the password action runs. Only
     * then are currentChannel and channelList updated and the channel played, so cancelling the
     * dialog keeps the previous context. channels may be null, which turns off next, previous and
     * number selection.
     */
    private void selectChannel(final Channel channel, final List<Channel> channels) {
        if (channel.isLock) {
            setVisibility(View.GONE);
            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            LockPasswordView view = new LockPasswordView(getContext());
            dialog.setContentView(view);
            dialog.show();

            view.setAction(new LockPasswordView.OnActionListener() {
                @Override
                public void onAction() {
                    Logger.info("on enter");
                    dialog.dismiss();
                    channelList = channels;
                    currentChannel = channel;
                    playChannel(channel);
                }
            });
        } else {
            channelList = channels;
            currentChannel = channel;
            playChannel(channel);
        }
    }

    /**
     * Same lock gate as selectChannel, for VOD. Unlocked items play at once.
     */
    private void playVodChecked(final VodChannel vodChannel) {
        if (vodChannel.isLock) {
            setVisibility(View.GONE);
            final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
            LockPasswordView view = new LockPasswordView(getContext());
            dialog.setContentView(view);
            dialog.show();

            view.setAction(new LockPasswordView.OnActionListener() {
                @Override
                public void onAction() {
                    Logger.info("on enter");
                    dialog.dismiss();
                    playVod(vodChannel);
                }
            });
        } else {
            playVod(vodChannel);
        }
    }

    /**
     * Column for the regular channel list. The whole list becomes the context, so next and
     * previous cycle through it. Clicks do nothing here.
     */
    private void showChannels(final List<Channel> channels) {
        final ChannelListView channelsList = new ChannelListView(getContext());
        channelsList.setChannels(channels);
        addStep(channelsList);

        channelsList.setOnAction(new ChannelListView.ChannelListener() {
            @Override
            public void onSelect(int position) {
                Channel channel = channels.get(position);
                selectChannel(channel, channels);
            }

            @Override
            public void onClick(int position) {

            }
        });
    }

    /**
     * Loads the films of a type "1" VOD package into a new column.
     */
    private void loadVodChannels(long categoryId) {
        subscription = AuthService.getVodChannels(categoryId, userInfo).subscribe(new Consumer<VodChannels>() {
            @Override
            public void accept(VodChannels vodChannels) {
                showVodChannels(vodChannels.channels);
            }
        }, errorHandler);
    }

    /**
     * Clears the live channel context, so playNext, playPrevious and playChannelAt do nothing
     * until a live channel is chosen again. Only last_channel is stored; the names used to restore
     * the live path are left as they were.
     */
    private void playVod(final VodChannel vod) {
        if (actionListener != null) {
            Prefs.putString("last_channel", vod.name);
            currentChannel = null;
            channelList = null;
            actionListener.onVodSelected(vod);
        }
    }

    /**
     * Live channel column that refocuses the channel saved by playChannel when it is in this list.
     * Selecting an item plays it with this list as context. Clicking opens the favorite and lock
     * dialog, which writes the Channel fields directly and saves the channel after each change.
     */
    private void showChannelList(final List<Channel> channels) {
        final LiveChannelView listView = new LiveChannelView(getContext());
        listView.setChannel(channels);

        String channelName = Prefs.getString("channelName", "-1");
        Logger.debug("channelName : " + channelName);
        if (!channelName.equals("-1")) {
            int index = indexOfChannel(channels, channelName);
            Logger.debug("channelName position: " + index);
            if (index != -1) {
                listView.setPosition(index);
                listView.getFocus();
            }
        }

        addStep(listView);

        listView.setOnAction(new LiveChannelView.LiveChannelListener() {

            @Override
            public void onSelect(int position) {
                Channel channel = channels.get(position);
                selectChannel(channel, channels);
            }

            @Override
            public void onClick(int position) {
                setVisibility(GONE);
                final Channel channel = channels.get(position);
                FavoriteLockDialog dialog = new FavoriteLockDialog(getContext(), channel.isFavorite, channel.isLock);
                dialog.show();
                dialog.setListener(new FavoriteLockDialog.FavoriteLockListener() {
                    @Override
                    public void onFavoriteChanged(boolean isSelected) {
                        channel.isFavorite = isSelected;
                        CodeParams.saveChannel(channel);
                        listView.refresh();
                    }

                    @Override
                    public void onLockChanged(boolean isSelected) {
                        if (isSelected) {
                            channel.isLock = true;
                            CodeParams.saveChannel(channel);
                            listView.refresh();
                        } else {
                            final Dialog unLockdialog = new Dialog(getContext(), R.style.DialogTheme);
                            LockPasswordView view = new LockPasswordView(getContext());
                            unLockdialog.setContentView(view);
                            unLockdialog.show();

                            view.setAction(new LockPasswordView.OnActionListener() {
                                @Override
                                public void onAction() {
                                    Logger.info("on enter");
                                    unLockdialog.dismiss();
                                    channel.isLock = false;
                                    CodeParams.saveChannel(channel);
                                    listView.refresh();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    // keys that restart the auto hide timer of this menu
    private boolean isNavigationKey(int keyCode) {
        // Back and the five D-pad keys count as navigation. Any other key, such as a number key,
        // leaves the hide timer alone.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
        }

        return false;
    }

    /**
     * Shows films wrapped as containers, but selection opens the info dialog for the VOD at the
     * same position in the original list. Click opens the favorite and lock dialog for the
     * container.
     */
    private void showVodChannels(final List<VodChannel> channels) {
        final ChannelListView channelsList = new ChannelListView(getContext());
        final List<ChannelContainer> channelContainers = ChannelContainer.convertVodChannel(channels);
        channelsList.setData(channelContainers);
        addStep(channelsList);

        channelsList.setOnAction(new ChannelListView.ChannelListener() {
            @Override
            public void onSelect(int position) {
                showVodInfo(channels.get(position));
            }

            @Override
            public void onClick(int position) {
                setVisibility(GONE);
                ChannelContainer container = channelContainers.get(position);
                showFavoriteDialog(container, channelsList);
            }
        });
    }

    /**
     * Horizontal orientation lays the columns out left to right, in stack order.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        setupMainMenu();
    }

    /**
     * Builds the six root entries, each with a label and three icon resources. The switch below
     * maps them by position, so reordering the list changes what each entry opens. Entry 0 opens
     * the live tree from the top. Entries 1 and 2 open the VOD tree at packages 101 and 102, with
     * the series flag on and off. The rest are local lists and settings.
     */
    private void setupMainMenu() {
        List<Menu> menus = new ArrayList<>();
        menus.add(createMenu(R.string.live_channels, R.drawable.ic_all_channels_n, R.drawable.ic_all_channels_s, R.drawable.ic_all_channels_f));
        menus.add(createMenu(R.string.vod_series, R.drawable.ic_series_n, R.drawable.ic_series_s, R.drawable.ic_series_f));
        menus.add(createMenu(R.string.vod_films, R.drawable.ic_film_n, R.drawable.ic_film_s, R.drawable.ic_film_f));
        menus.add(createMenu(R.string.regular_channels, R.drawable.ic_regular_channels_n, R.drawable.ic_regular_channels_s, R.drawable.ic_regular_channels_f));
        menus.add(createMenu(R.string.favorite, R.drawable.ic_favorite_n, R.drawable.ic_favorite_s, R.drawable.ic_favorite_f));
        menus.add(createMenu(R.string.menu_settings, R.drawable.ic_settings_n, R.drawable.ic_settings_s, R.drawable.ic_settings_f));

        MenuView menuView = new MenuView(getContext());
        menuView.bindMenus(menus, false);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));

        // Add this as our base view
        addStep(menuView);
        menuView.setMenuListener(new MenuView.MenuListener() {
            @Override
            public void onSelect(int position) {
                // Clear out the menu
                trimStepsAfter(0);

                switch (position) {
                    case 0:
                        loadPackages(-1);
                        break;
                    case 1:
                        loadPackagesWithFilter(101, true);
                        break;
                    case 2:
                        loadPackagesWithFilter(102, false);
                        break;
                    case 3:
                        showRegularChannels();
                        break;
                    case 4:
                        showFavorites();
                        break;
                    case 5:
                        showSettingsMenu();
                        break;
                }
            }

            @Override
            public void onClick(int menuIndex) {

            }
        });
    }

    /**
     * Regular channels come from CodeParams, not from a request, so the column appears at once.
     */
    private void showRegularChannels() {
        List<Channel> channels = CodeParams.getRegularChannels();
        showChannels(channels);
    }

    /**
     * Favorites come from CodeParams as containers that may hold channels, VODs or packages.
     */
    private void showFavorites() {
        List<ChannelContainer> containers = CodeParams.getFavorites();
        showContainers(containers);
    }

    /**
     * Settings submenu. Selecting an entry trims everything right of it and shows a page. Factory
     * reset (index 3) only reacts to a click, and selecting it just trims. The update, days,
     * tutorial and auto-start pages are added as children only, so left and right navigation does
     * not treat them as columns.
     */
    private void showSettingsMenu() {
        final MenuView menuView = new MenuView(getContext());
        List<Menu> menus = new ArrayList<>();
        menus.add(createMenu(R.string.software_update, R.drawable.ic_update_n, R.drawable.ic_update_s, R.drawable.ic_update_f));
        menus.add(createMenu(R.string.days_remaining, R.drawable.ic_days_remaining_n, R.drawable.ic_days_remaining_s, R.drawable.ic_days_remaining_f));
        menus.add(createMenu(R.string.use_tutorial, R.drawable.ic_use_tutorial_n, R.drawable.ic_use_tutorial_s, R.drawable.ic_use_tutorial_f));
        menus.add(createMenu(R.string.factory_reset, R.drawable.ic_factory_reset_n, R.drawable.ic_factory_reset_n, R.drawable.ic_factory_reset_s));
        menus.add(createMenu(R.string.auto_start, R.drawable.ic_auto_start_n, R.drawable.ic_auto_start_n, R.drawable.ic_auto_start_f));
        menus.add(createMenu(R.string.decode, R.drawable.ic_decode_n, R.drawable.ic_decode_n, R.drawable.ic_decode_f));
        menuView.bindMenus(menus, true);
        menuView.setLayoutParams(new ViewGroup.LayoutParams(getResources().getDimensionPixelSize(R.dimen.menu_width), ViewGroup.LayoutParams.WRAP_CONTENT));

        addStep(menuView);
        menuView.setMenuListener(new MenuView.MenuListener() {
            @Override
            public void onSelect(int index) {
                int position = viewStack.indexOf(menuView);
                trimStepsAfter(position);

                switch (index) {
                    case 0:
                        showSoftwareUpdate();
                        break;
                    case 1:
                        showDaysRemaining();
                        break;
                    case 2:
                        showTutorial();
                        break;
                    case 4:
                        showAutoStart();
                        break;
                    case 5:
                        showDecodeSettings();
                        break;
                }
            }

            @Override
            public void onClick(int menuIndex) {
                if (menuIndex == 3) {
                    setVisibility(GONE);
                    showResetDialog();
                }
            }
        });
    }

    /**
     * Unlike the other settings pages, this one also goes on viewStack, so it must be a ListPanel
     * and takes part in left and right column navigation.
     */
    private void showDecodeSettings() {
        DecodeSettingView decodeView = new DecodeSettingView(getContext());
        addView(decodeView);
        viewStack.add(decodeView);
    }

    /**
     * Confirmation dialog. Yes wipes CodeParams, swaps the question for a result message and
     * closes itself after 2000 ms. No just closes. The dismiss listener opens login only when the
     * result message is showing, so dismissing before confirming leaves the app as it is.
     */
    private void showResetDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.DialogTheme);
        dialog.setContentView(R.layout.dialog_reset);
        final View yesButton = dialog.findViewById(R.id.btn_yes);
        final View noButton = dialog.findViewById(R.id.btn_no);
        final View contentLayout = dialog.findViewById(R.id.fl_content);
        final View resultLayout = dialog.findViewById(R.id.fl_result);

        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_no:
                        dialog.dismiss();
                        break;
                    case R.id.btn_yes:
                        CodeParams.clearAll();
                        contentLayout.setVisibility(GONE);
                        resultLayout.setVisibility(VISIBLE);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        }, 2000);
                        break;
                }
            }
        };
        noButton.setOnClickListener(listener);
        yesButton.setOnClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (resultLayout.getVisibility() == VISIBLE) {
                    goToLogin();
                }
            }
        });

        dialog.show();
    }

    /**
     * Starts the login screen and finishes the hosting Activity when the context is one, so the
     * player screen is removed from the back stack.
     */
    private void goToLogin() {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        getContext().startActivity(intent);
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    /**
     * Page added as a child only, so in its key handling the last stack entry is still the
     * settings menu.
     */
    private void showAutoStart() {
        final AutoStartView autoStartView = new AutoStartView(getContext());
        addView(autoStartView);
        autoStartView.getBox().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // LEFT gives focus back to the last step. DOWN is consumed, so focus cannot
                    // leave the box downward.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT && autoStartView.hasFocus()) {
                        viewStack.get(viewStack.size() - 1).restoreFocus();
                        return true;
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * The page shows at once and is filled in when version info arrives. Because the request is
     * stored in subscription, leaving the page through trimStepsAfter cancels it.
     */
    private void showSoftwareUpdate() {
        final SoftwareUpdateView view = new SoftwareUpdateView(getContext());
        subscription = AuthService.getVersionInfo().subscribe(new Consumer<VersionInfo>() {
            @Override
            public void accept(VersionInfo versionInfo) {
                view.setVersionInfo(versionInfo);
            }
        }, errorHandler);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.getBtn().setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Left and up are consumed for both press and release, but focus moves back to the
                // settings column only on the press.
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        viewStack.get(viewStack.size() - 1).restoreFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        addView(view);
    }

    /**
     * Shows the cached code and message at once, then re-authenticates. A status of "001"
     * refreshes the cache and the page. This request is not kept in subscription, so trimming does
     * not cancel it. Reading element 0 requires at least one authentication entry in the response.
     */
    private void showDaysRemaining() {
        final DaysRemainingView view = new DaysRemainingView(getContext());
        final String activeCode = Prefs.getString("active_code");
        String activeMsg = Prefs.getString("active_msg");

        AuthService.authenticate(CodeParams.getUserInfo()).subscribe(new Consumer<Authentification>() {
            @Override
            public void accept(Authentification authentification) {
                if ("001".equals(authentification.authentification.get(0).status)) {
                    Prefs.putString("active_msg", authentification.authentification.get(0).msg);
                    view.setActiveInfo(activeCode, authentification.authentification.get(0).msg);
                }
            }
        }, errorHandler);

        view.setActiveInfo(activeCode, activeMsg);
        addView(view);
    }

    /**
     * Full-size tutorial page added as a child only.
     */
    private void showTutorial() {
        TutorialView view = new TutorialView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(view);
    }

    /**
     * Hides the menu 35 * 1000 = 35000 ms after the last navigation key, touch or show call.
     */
    private void scheduleHide() {
        hideTimer.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }, 35 * 1000);
    }

    /**
     * Resolves the label resource to text. The icon varargs reach Menu as an int array.
     */
    public Menu createMenu(int label, int... icons) {
        return new Menu(getResources().getString(label), icons);
    }

    /**
     * Steps back through channelList and wraps from the first channel to the last. With 5 channels
     * and the current one at index 0, index 4 plays. It does nothing without a list, without a
     * current channel, or when the current channel is not in the list. Locked channels still ask
     * for the password.
     */
    public void playPrevious() {
        if (channelList == null) return;
        if (currentChannel == null) return;
        int position = channelList.indexOf(currentChannel);
        if (position == -1) return;
        if (position > 0) {
            Channel next = channelList.get(position - 1);
            selectChannel(next, channelList);
        } else {
            Channel next = channelList.get(channelList.size() - 1);
            selectChannel(next, channelList);
        }
    }

    /**
     * The index is 1-based, as typed on a remote: 3 plays element 2. Values of 0 or less, or above
     * the list size, are ignored. It needs only channelList, not currentChannel.
     */
    public void playChannelAt(int index) {
        if (channelList == null) return;
        if (index <= 0 || index > channelList.size()) {
            return;
        }
        Channel channel = channelList.get(index - 1);
        selectChannel(channel, channelList);
    }

    /**
     * Lets the host set the channel context directly, so next, previous and number selection work
     * without choosing from the menu first.
     */
    public void setChannelContext(Channel channel, List<Channel> channelContext) {
        currentChannel = channel;
        channelList = channelContext;
    }

    /**
     * Steps forward through channelList and wraps from the last channel to the first. For example,
     * with 5 channels, index 4 goes to index 0. It has the same guards as playPrevious.
     */
    public void playNext() {
        if (channelList == null) return;
        if (currentChannel == null) return;
        int position = channelList.indexOf(currentChannel);
        if (position == -1) return;
        if (position < channelList.size() - 1) {
            Channel next = channelList.get(position + 1);
            selectChannel(next, channelList);
        } else {
            Channel next = channelList.get(0);
            selectChannel(next, channelList);
        }
    }


    /**
     * Shows the menu, restarts the hide timer and picks the column to focus. Only when the root
     * selection is the live tree and column 1 is a package list is the saved path compared. If
     * column 1 shows a different package than the saved top-level package or parent, it is
     * focused. Otherwise, if column 2 is a package list showing something other than the saved
     * package, that column is focused. In every other case the rightmost column gets focus.
     */
    public void show() {
        setVisibility(VISIBLE);
        scheduleHide();

        if (viewStack.size() > 1) {
            ListPanel rootStep = viewStack.get(0);
            if (rootStep instanceof MenuView) {
                if (((MenuView) rootStep).getSelection() == 0) {
                    ListPanel step1 = viewStack.get(1);
                    if (step1 instanceof PackageView) {
                        final PackageView packagePanel = (PackageView) step1;
                        final String packageName = packagePanel.getSelectionName();
                        String parentName = Prefs.getString("parentName");
                        // A parent of "-1" means the saved package is itself at the top level, so
                        // column 1 is compared with packageName. Otherwise column 1 should show
                        // the parent and column 2 the package.
                        if (parentName != null && parentName.equals("-1")) {
                            if (!Prefs.getString("packageName").equals(packageName)) {
                                viewStack.get(1).getFocus();
                                return;
                            }
                        } else {
                            if (!parentName.equals(packageName)) {
                                viewStack.get(1).getFocus();
                                return;
                            }

                            if (viewStack.size() >= 3) {
                                ListPanel step2 = viewStack.get(2);
                                if (step2 instanceof PackageView) {
                                    String savedPackageName = Prefs.getString("packageName");
                                    if (!((PackageView) step2).getSelectionName().equals(savedPackageName)) {
                                        viewStack.get(2).getFocus();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        viewStack.get(viewStack.size() - 1).getFocus();
    }

    /**
     * Cancels the pending auto-hide before hiding, unlike the timer path and the back key, which
     * only set visibility.
     */
    public void hide() {
        hideTimer.cancel();
        setVisibility(GONE);
    }

    /**
     * Every key restarts the auto-hide. Releases pass straight through, and presses drive the
     * column navigation below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        handleKeyEvent(event);
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // propagate all key up events
            return super.dispatchKeyEvent(event);
        }

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left on a column releases it, moves focus to the previous column and drops this
                // column and everything right of it. At the root, nothing moves but the key is
                // still consumed. Non-ListPanel children fall through to default handling.
                View view = getFocusedChild();
                if (view != null && view instanceof ListPanel) {
                    ListPanel panel = (ListPanel) view;
                    panel.release();
                    int position = viewStack.indexOf(panel);
                    if (position > 0) {
                        // Focus moves to the previous column before the current one is removed, so
                        // removing the focused view does not leave focus elsewhere.
                        viewStack.get(position - 1).restoreFocus();
                        trimStepsAfter(position);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Right moves focus to the next column when one exists. From the last column,
                // default handling takes over.
                view = getFocusedChild();
                if (view != null && view instanceof ListPanel) {
                    ListPanel panel = (ListPanel) view;
                    int position = viewStack.indexOf(panel);
                    if (position >= 0 && position < viewStack.size() - 1) {
                        viewStack.get(position + 1).getFocus();
                        return true;
                    }
                }
                break;
            // Back only hides the menu and is always consumed, so it never reaches the host while
            // the menu has focus.
            case KeyEvent.KEYCODE_BACK:
                setVisibility(GONE);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Down is consumed when the soft decode option of the decode page has focus, so
                // focus cannot leave that page downward.
                View focusedChild = getFocusedChild();
                if (focusedChild instanceof DecodeSettingView) {
                    DecodeSettingView decodeSettingView = (DecodeSettingView) focusedChild;
                    if (decodeSettingView.softDecode.isFocused()) {
                        return true;
                    }
                }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Disposing the last request keeps a late response from building columns on a detached
        // view.
        if (subscription != null) subscription.dispose();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Any touch that passes through the menu restarts the auto-hide without consuming the
        // event.
        scheduleHide();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Until this is set, choosing a channel or VOD plays nothing and saves nothing.
     */
    public void setOnAction(OnChannelActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Receives a live channel or VOD only after any lock password has been entered. The menu is
     * already hidden for live channels.
     */
    public interface OnChannelActionListener {
        void onChannelSelected(Channel channel);

        void onVodSelected(VodChannel channel);
    }
}
