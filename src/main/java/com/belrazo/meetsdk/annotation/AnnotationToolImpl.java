/*
 * Holds the current annotation tool, pen size, pen color and undo/redo availability, and pushes
 * each change to up to two listeners. The tool, size and color setters all go through
 * notifyToolChanged. That method reports the tool to the AnnotationToolListener, then maps it to
 * the provider enum for the OnToolsEventListener. The undo/redo flag setters fire their own change
 * event and then onControllerReady. undo and redo read only the stored flags before delegating to
 * the shared UndoRedoManager, so whoever calls setCanUndo and setCanRedo must keep those flags
 * current.
 */
package com.belrazo.meetsdk.annotation;

import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.meetsdk.AnnotationToolProvider;

public class AnnotationToolImpl implements AnnotationToolController {

    /**
     * Starts as None, so getCurrentTool and the mapped provider type have a value before any
     * setter runs.
     */
    private AnnotationTool toolType = AnnotationTool.None;
    /**
     * Only setCanUndo and setCanRedo change these flags; undo and redo rely on them instead of
     * asking UndoRedoManager.
     */
    private boolean undoAvailable;
    private boolean redoAvailable;
    /**
     * Stays 0 until set; changing size or color re-announces the current tool, since there is no
     * separate size or color event.
     */
    private int penSize;
    
    private int penColor;
    
    private AnnotationToolListener toolCallback;
    private AnnotationToolProvider.OnToolsEventListener toolsEventListener;

    @Override
    public AnnotationTool getCurrentTool() {
        return this.toolType;
    }


    @Override
    public int getPenSize() {
        return this.penSize;
    }

    @Override
    public int getColor() {
        return this.penColor;
    }

    @Override
    public void setCanUndo(boolean canUndo) {
        this.undoAvailable = canUndo;
        // The provider-level listener hears the flag first, then toolCallback gets
        // onControllerReady; both fire on every call, even when the value did not change.
        if (toolsEventListener != null) {
            toolsEventListener.onToolUndoChanged(this, canUndo);
        }
        if (this.toolCallback != null) {
            this.toolCallback.onControllerReady(this);
        }
    }

    @Override
    public void setCanRedo(boolean canRedo) {
        this.redoAvailable = canRedo;
        if (toolsEventListener != null) {
            toolsEventListener.onToolRedoChanged(this, canRedo);
        }
        if (this.toolCallback != null) {
            this.toolCallback.onControllerReady(this);
        }
    }

    @Override
    public void setListener(AnnotationToolListener listener) {
        this.toolCallback = listener;
    }

    @Override
    public void clearListeners() {
        // Afterwards setters still update state but notify nobody until a listener is set again.
        toolCallback = null;
        toolsEventListener = null;
    }


    @Override
    public void setCurrentTool(AnnotationTool toolType) {
        this.toolType = toolType;
        this.notifyToolChanged();
    }
    
    @Override
    public boolean canUndo(){
        return this.undoAvailable;
    }

    @Override
    public boolean canRedo(){
        return this.redoAvailable;
    }

    @Override
    public boolean redo(){
        // A false flag returns false without touching UndoRedoManager; true means the redo was
        // handed to the manager, not that anything changed.
        if(!canRedo()){
          return false;  
        }else {
            UndoRedoManager.getInstance().redo();
            return true;
        }
    }

    @Override
    public boolean undo(){
        if(!canUndo()){
          return false;  
        }else {
            UndoRedoManager.getInstance().undo();
            return true;
        }
    }
    
    @Override
    public void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener listener) {
      this.toolsEventListener = listener;
    }

    @Override
    public void setToolType(AnnotationToolProvider.AnnotationToolType type) {
       // Converts with fromProviderType, the reverse direction of mapToolType, then notifies as
       // setCurrentTool does.
       setCurrentTool(AnnotationTool.fromProviderType(type));
    }
    
    @Override
    public void setPenSize(int size){
      this.penSize = size;
      // Notifies with the current tool, so listeners see onToolSelected and onToolTypeChanged for
      // a size change.
      notifyToolChanged();
    }
    
    @Override
    public void setPenColor(int color){
       this.penColor = color;
       notifyToolChanged();
    }
        
    private void notifyToolChanged() {
        if (this.toolCallback != null) {
            this.toolCallback.onToolSelected(this, toolType);
        }

        if (toolsEventListener!=null) {
          // This local shadows the field and holds the provider-side equivalent of this.toolType.
          AnnotationToolProvider.AnnotationToolType toolType = mapToolType(this.toolType);
          toolsEventListener.onToolTypeChanged(this, toolType);
        }
    }

    private AnnotationToolProvider.AnnotationToolType mapToolType(AnnotationTool tt) {
        // Each internal tool maps to the provider constant of the same name; any constant not
        // listed falls through to None below.
        switch (tt){
          case None:        return AnnotationToolProvider.AnnotationToolType.None;
          case LaserPointer:return AnnotationToolProvider.AnnotationToolType.LaserPointer;
          case Eraser:      return AnnotationToolProvider.AnnotationToolType.Eraser;
          case RoundRect:   return AnnotationToolProvider.AnnotationToolType.RoundRect;
          case Ellipse:     return AnnotationToolProvider.AnnotationToolType.Ellipse;
          case Line:        return AnnotationToolProvider.AnnotationToolType.Line;
          case Arrow:       return AnnotationToolProvider.AnnotationToolType.Arrow;
          case Highlight:   return AnnotationToolProvider.AnnotationToolType.Highlight;
          case Handwriting: return AnnotationToolProvider.AnnotationToolType.Handwriting;
        }

        return AnnotationToolProvider.AnnotationToolType.None;
    }


}
