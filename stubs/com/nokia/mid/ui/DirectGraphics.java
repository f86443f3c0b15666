// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the image
// drawing with a manipulation that Sprite and MonsterSprites use.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
  int FLIP_HORIZONTAL = 8192;

  void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
