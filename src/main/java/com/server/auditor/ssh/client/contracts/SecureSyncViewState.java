/*
 * Moxy view state for SecureSyncView: each method builds a command, records it in viewCommands,
 * forwards the call to every attached view, then lets the command's strategy decide whether to
 * keep it. With no view attached, the method returns right after recording, so the queued command
 * is applied once a view attaches. initView uses AddToEndSingleStrategy, so only its latest call
 * stays queued and is replayed whenever a view reattaches. The navigation and finish commands use
 * OneExecutionStateStrategy and are dropped after they run once.
 */
package com.server.auditor.ssh.client.contracts;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SecureSyncViewState extends MvpViewState<SecureSyncView> implements SecureSyncView{
    @Override
    public void navigateToSecureSyncSetupScreen() {
        NavigateToSecureSyncSetupScreenCommand navigateToSecureSyncSetupScreenCommand = new NavigateToSecureSyncSetupScreenCommand();
        // beforeApply has to run before the hasNotView check so the command is queued even when no
        // view is attached.
        viewCommands.beforeApply(navigateToSecureSyncSetupScreenCommand);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncView view : views)
        {
            view.navigateToSecureSyncSetupScreen();
        }
        // Skipped on the early return, so a one-execution command stays queued until a view
        // attaches and runs it.
        viewCommands.afterApply(navigateToSecureSyncSetupScreenCommand);
    }
    @Override
    public void navigateToSecureVaultScreen() {
        NavigateToSecureVaultScreenCommand navigateToSecureVaultScreenCommand = new NavigateToSecureVaultScreenCommand();
        viewCommands.beforeApply(navigateToSecureVaultScreenCommand);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncView view : views)
        {
            view.navigateToSecureVaultScreen();
        }
        viewCommands.afterApply(navigateToSecureVaultScreenCommand);
    }
    @Override
    public void initView() {
        InitViewCommand initViewCommand = new InitViewCommand();
        viewCommands.beforeApply(initViewCommand);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncView view : views)
        {
            view.initView();
        }
        viewCommands.afterApply(initViewCommand);
    }
    @Override
    public void finishFlow() {
        FinishFlowCommand finishFlowCommand = new FinishFlowCommand();
        viewCommands.beforeApply(finishFlowCommand);
        if (hasNotView()) {
            return;
        }
        for (SecureSyncView view : views)
        {
            view.finishFlow();
        }
        viewCommands.afterApply(finishFlowCommand);
    }


 /**
  * Inner command class; the string tag names the command within the view state's queue, and the
  * strategy class sets its queueing rule.
  */
 public class InitViewCommand extends ViewCommand<SecureSyncView> {  
    InitViewCommand() {
        super("initView",  AddToEndSingleStrategy.class);
    }

    @Override
    public void apply(SecureSyncView mvpView) {
        mvpView.initView();
    }
}

 public class FinishFlowCommand extends ViewCommand<SecureSyncView> {  
    FinishFlowCommand() {
        super("finishFlow",  OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(SecureSyncView mvpView) {
        mvpView.finishFlow();
    }
}
 public class NavigateToSecureVaultScreenCommand extends ViewCommand<SecureSyncView> {  
    NavigateToSecureVaultScreenCommand() {
        super("navigateToSecureVaultScreen",  OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(SecureSyncView mvpView) {
        mvpView.navigateToSecureVaultScreen();
    }
}
 public class NavigateToSecureSyncSetupScreenCommand extends ViewCommand<SecureSyncView> {  
    NavigateToSecureSyncSetupScreenCommand() {
        super("navigateToSecureSyncSetupScreen",  OneExecutionStateStrategy.class);
    }

    @Override
    public void apply(SecureSyncView mvpView) {
        mvpView.navigateToSecureSyncSetupScreen();
    }
}
}
