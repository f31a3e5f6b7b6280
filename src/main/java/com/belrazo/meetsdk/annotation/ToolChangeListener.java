/*
 * Applies tool selections from the annotation tool controller to the page fragment that the
 * owner's ShareFragment currently shows. Nothing happens while no fragment is attached. When the
 * fragment shows no page, any tool other than None is forced back to None.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.meetsdk.core.SdkLogger;

class ToolChangeListener implements AnnotationToolController.AnnotationToolListener {
    final FilePresentingProviderImpl owner;

    ToolChangeListener(FilePresentingProviderImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onToolSelected(AnnotationToolController controller, AnnotationToolController.AnnotationTool newTool) {
        if (owner.sharingFragment == null) {
            return;
        }

        PageFragment selfPage = owner.sharingFragment.getCurrentPage();
        if (selfPage == null) {
            SdkLogger.warn(FilePresentingProviderImpl.TAG, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
            // The None check stops the forced reset from being repeated when the new tool is
            // already None.
            if (newTool != AnnotationToolController.AnnotationTool.None) {
                owner.toolProvider.setCurrentTool(AnnotationToolController.AnnotationTool.None);
            }
            return;
        }

        // None clears the page's tool. Any other choice selects the page, then sets the shape,
        // colour and pen size from the controller's current state rather than from newTool.
        if (newTool == AnnotationToolController.AnnotationTool.None) {
            selfPage.clearTool();
        } else {
            selfPage.onPageSelected();
            selfPage.setAnnotationTool(owner.toShapeDrawTool(controller.getCurrentTool()));
            selfPage.setColor(controller.getColor());
            selfPage.setStrokeWidth(controller.getPenSize());
        }
    }

    @Override
    public void onControllerReady(AnnotationToolController controller) {
        // Like onToolSelected, this checks for a null fragment first.
        if (owner.sharingFragment == null) {
            return;
        }
        PageFragment selfPage = owner.sharingFragment.getCurrentPage();
        if (selfPage == null) {
            return;
        }
    }
}
