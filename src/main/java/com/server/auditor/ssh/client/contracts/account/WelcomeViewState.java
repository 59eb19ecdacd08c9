/*
 * Moxy view state for WelcomeView. It turns each call into a ViewCommand, records it in the shared
 * viewCommands queue and forwards it to every attached view, so calls made while the screen is
 * detached are replayed on attach. initView and initWelcomeSlider use AddToEndSingleStrategy, so
 * the newest call of each survives every later reattach. The dots, button, paging, navigation and
 * finish calls use OneExecutionStateStrategy and are delivered once. Every method follows the same
 * order: build the command, beforeApply, return if no view, call each view, afterApply.
 */
package com.server.auditor.ssh.client.contracts.account;

import com.server.auditor.ssh.client.presenters.account.WelcomeScreenPresenter;

import java.util.List;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class WelcomeViewState extends MvpViewState<WelcomeView> implements WelcomeView{

    @Override
    public void updateTabDotsVisibility(boolean show) {
        UpdateTabDotsVisibilityCommand command = new UpdateTabDotsVisibilityCommand(show);
        // Queued before the view check, so a dots update issued while detached still reaches the
        // view on attach; every method below keeps this same order.
        viewCommands.beforeApply(command);
        // Skipping afterApply here leaves the one-shot command in the queue; it is removed only
        // after it has run on a view.
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.updateTabDotsVisibility(show);
        }
        // afterApply lets the strategy remove the command once it has reached the views, so the
        // dots are not toggled again on the next reattach.
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initWelcomeSlider(List<Integer> pages) {
        InitWelcomeSliderCommand command = new InitWelcomeSliderCommand(pages);
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.initWelcomeSlider(pages);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void updateProceedButtonType(WelcomeScreenPresenter.NavigationState buttonType) {
        UpdateProceedButtonTypeCommand command = new UpdateProceedButtonTypeCommand(buttonType);
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.updateProceedButtonType(buttonType);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void slideToPage(int index, boolean smoothScroll) {
        SlideToPageCommand command = new SlideToPageCommand(index,smoothScroll);
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.slideToPage(index,smoothScroll);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void navigateToSignUpChooserScreen(int selectedTabIndex, boolean smoothScroll,
                                              boolean needBackPressed) {
        // Queued with OneExecutionStateStrategy, so a reattach after the navigation has run does
        // not navigate again; if no view is attached yet, it fires once on attach.
        NavigateToSignUpChooserScreenCommand command = new NavigateToSignUpChooserScreenCommand(
                selectedTabIndex,smoothScroll,needBackPressed);
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.navigateToSignUpChooserScreen(selectedTabIndex,smoothScroll,needBackPressed);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishNotInitiated() {
        FinishNotInitiatedCommand command = new FinishNotInitiatedCommand();
        viewCommands.beforeApply(command);
        if(hasNotView()){
            return;
        }
        for(WelcomeView view:views){
            view.finishNotInitiated();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each button state change runs once; two changes made while detached are both queued and
     * replayed in order, which leaves the view on the last one.
     */
    public class UpdateProceedButtonTypeCommand extends ViewCommand<WelcomeView>{

        public final WelcomeScreenPresenter.NavigationState buttonType;

        UpdateProceedButtonTypeCommand(WelcomeScreenPresenter.NavigationState type){
            super("updateProceedButtonType", OneExecutionStateStrategy.class);
            buttonType = type;
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.updateProceedButtonType(buttonType);
        }
    }

    public class SlideToPageCommand extends ViewCommand<WelcomeView>{

        public final int index;
        public final boolean smoothScroll;

        SlideToPageCommand(int tabIndex, boolean smoothScroll){
            super("slideToPage", OneExecutionStateStrategy.class);
            index = tabIndex;
            this.smoothScroll = smoothScroll;
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.slideToPage(index,smoothScroll);
        }
    }

    public class UpdateTabDotsVisibilityCommand extends ViewCommand<WelcomeView>{

        public final boolean show;

        UpdateTabDotsVisibilityCommand(boolean showDots){
            super("updateTabDotsVisibility", OneExecutionStateStrategy.class);
            show = showDots;
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.updateTabDotsVisibility(show);
        }
    }

    public class InitWelcomeSliderCommand extends ViewCommand<WelcomeView>{

        /**
         * Held as given, without a copy, so a replay hands the view the list as it is at replay
         * time.
         */
        public final List<Integer> pages;

        InitWelcomeSliderCommand(List<Integer> pages){
            // Replaces any earlier initWelcomeSlider in the queue: calling it with a three-page
            // list and then with a two-page list leaves only the two-page command to replay.
            super("initWelcomeSlider", AddToEndSingleStrategy.class);
            this.pages = pages;
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.initWelcomeSlider(pages);
        }
    }

    public class NavigateToSignUpChooserScreenCommand extends ViewCommand<WelcomeView>{

        /**
         * Named differently from the interface: position, animate and showBack receive
         * selectedTabIndex, smoothScroll and needBackPressed in that order, and apply passes them
         * back in the same order.
         */
        public final int position;
        public final boolean animate;
        public final boolean showBack;

        NavigateToSignUpChooserScreenCommand(int position, boolean animate, boolean showBack){
            super("navigateToSignUpChooserScreen", OneExecutionStateStrategy.class);
            this.position = position;
            this.animate = animate;
            this.showBack = showBack;
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.navigateToSignUpChooserScreen(position,animate,showBack);
        }
    }

    public class InitViewCommand extends ViewCommand<WelcomeView>{
        InitViewCommand(){
            // Kept in the queue after running, so every view that attaches later is initialised
            // again; a second call replaces the first rather than adding to it.
            super("initView",AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.initView();
        }
    }

    public class FinishNotInitiatedCommand extends ViewCommand<WelcomeView>{
        FinishNotInitiatedCommand(){
            // Runs once: a finish that has already reached a view is not repeated on a later
            // reattach.
            super("finishNotInitiated", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(WelcomeView mvpView) {
            mvpView.finishNotInitiated();
        }
    }
}
