// Stand-in for the cocos2d-x engine's Java part: the GL view the game draws in. Plain: the engine is not rebuilt.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private Cocos2dxEditText textField;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        setRenderer(renderer);
    }

    public void setTextField(Cocos2dxEditText textField) {
        this.textField = textField;
    }

    // The engine's key handling: answers as a plain View would.
    public boolean doonKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
