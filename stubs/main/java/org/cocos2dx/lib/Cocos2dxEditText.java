// Stand-in for the cocos2d-x engine's Java part: the text field behind the GL view. Plain: the engine is not rebuilt.
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.EditText;

public class Cocos2dxEditText extends EditText {

    public Cocos2dxEditText(Context context) {
        super(context);
    }
}
