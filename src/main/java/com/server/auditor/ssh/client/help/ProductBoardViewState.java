/*
 * Sits between the presenter and the attached ProductBoardView instances, turning every call into
 * a command. Each method first hands its command to viewCommands.beforeApply, then calls every
 * attached view directly and only then reports afterApply. All four commands use
 * AddToEndSingleStrategy, which drops an earlier command of the same kind when a new one is added.
 * A view attaching later therefore gets at most one of each kind, the latest.
 */
package com.server.auditor.ssh.client.help;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;

/**
 * Moxy view state for ProductBoardView: each call is recorded in viewCommands before delivery, so a view
 * attached later gets the commands its strategies kept.
 */
public class ProductBoardViewState extends MvpViewState<ProductBoardView> implements ProductBoardView {

    @Override
    public void reset() {
        ResetCommand command = new ResetCommand();
        viewCommands.beforeApply(command);
        // With no view attached the call ends here: the command is already queued for replay, and
        // afterApply is skipped.
        if (hasNotView()) {
            return;
        }
        for (ProductBoardView view : views) {
            view.reset();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        SetProgressVisibleCommand command = new SetProgressVisibleCommand(visible);
        // Example: setProgressVisible(true) then setProgressVisible(false) with no view leaves
        // only the false command queued, so a new view starts with the progress hidden.
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProductBoardView view : views) {
            view.setProgressVisible(visible);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void setContentVisible(boolean visible) {
        SetContentVisibleCommand command = new SetContentVisibleCommand(visible);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProductBoardView view : views) {
            view.setContentVisible(visible);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void loadUrl(String url) {
        LoadUrlCommand command = new LoadUrlCommand(url);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (ProductBoardView view : views) {
            view.loadUrl(url);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The tag passed to super names the command; the strategy class decides how it is kept in the
     * queue.
     */
    public class ResetCommand extends ViewCommand<ProductBoardView> {
        ResetCommand() {
            super("reset", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(ProductBoardView mvpView) {
            mvpView.reset();
        }
    }

    public class SetProgressVisibleCommand extends ViewCommand<ProductBoardView> {
        /**
         * Kept so the command can be replayed with the value of the call it came from.
         */
        public final boolean visible;
        SetProgressVisibleCommand(boolean visible) {
            super("setProgressVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ProductBoardView mvpView) {
            mvpView.setProgressVisible(visible);
        }
    }

    public class SetContentVisibleCommand extends ViewCommand<ProductBoardView> {
        public final boolean visible;
        SetContentVisibleCommand(boolean visible) {
            super("setContentVisible", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(ProductBoardView mvpView) {
            mvpView.setContentVisible(visible);
        }
    }

    public class LoadUrlCommand extends ViewCommand<ProductBoardView> {
        /**
         * The URL is held as given, so replay loads the same page again in a newly attached view.
         */
        public final String url;
        LoadUrlCommand(String url) {
            super("loadUrl", AddToEndSingleStrategy.class);
            this.url = url;
        }

        @Override
        public void apply(ProductBoardView mvpView) {
            mvpView.loadUrl(url);
        }
    }
}
