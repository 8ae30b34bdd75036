/*
 * Runs LayerManager's loading with layers that log each stage they get.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Load steps handed to the layers in slot order and to the listener before or after them. */
public class LayerManagerTest {

  /**
   * The test only learns loading ended by polling for "done5", so the list may be written off the
   * test thread and is synchronized.
   */
  final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

  /**
   * Gets as many load stages as its height, 0 to height-1, and logs each as its name plus the
   * stage.
   */
  class StepLayer extends Layer {
    final String name;
    final int id;
    final int height;

    StepLayer(String name, int id, int height) {
      super(null);
      this.name = name;
      this.id = id;
      this.height = height;
    }

    public int getLayerId() {
      return id;
    }

    public void paint(int stage) {
    }

    public int getLoadSteps() {
      return height;
    }

    public void onLoad(int stage) {
      steps.add(name + stage);
    }
  }

  /**
   * Resets the shared manager and the log, loads the layers and returns the log once the done
   * event 5 arrives; the offset gives the listener that many steps.
   */
  List<String> load(int offset, int mode, Layer... layers) {
    LayerManager manager = LayerManager.getInstance();
    manager.clearLayers();
    steps.clear();
    manager.setListeners(event -> steps.add("done" + event), step -> steps.add("listener" + step));
    for (Layer layer : layers) {
      manager.addLayer(layer);
    }
    manager.setScroll(offset, mode);
    manager.startLoading();
    Phone.await("the last load step", () -> steps.contains("done5"));
    return new ArrayList<String>(steps);
  }

  @Test
  public void modeOneGivesTheLayersTheirStepsFirst() {
    StepLayer a = new StepLayer("a", 3, 2);
    StepLayer b = new StepLayer("b", 0, 3);
    // b has id 0 and a id 3, so b's three stages come first although b was added second; then
    // offset 2 gives listener0 and listener1.
    assertEquals(Arrays.asList("b0", "b1", "b2", "a0", "a1", "listener0", "listener1", "done5"), load(2, 1, a, b));
    assertTrue("loaded layers are marked", a.getFlags().isSet(128) && b.getFlags().isSet(128));
    StepLayer c = new StepLayer("c", 5, 1);
    // a and b keep their mark and get no stages, and offset 0 gives the listener none.
    assertEquals("marked layers are left out", Arrays.asList("c0", "done5"), load(0, 1, a, b, c));
  }

  @Test
  public void modeZeroGivesTheListenerItsStepsFirst() {
    assertEquals(Arrays.asList("listener0", "listener1", "a0", "a1", "done5"), load(2, 0, new StepLayer("a", 1, 2)));
  }
}
