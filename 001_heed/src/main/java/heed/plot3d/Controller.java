package heed.plot3d;

/**
 * Extending Constants lets implementations use the layout constants without qualification.
 */
public interface Controller
    extends Constants {

  /** Return the underlying data model associated with the controller. */
  Model model();

  /** Return the underlying renderer associated with the controller. */
  Renderer renderer();

  /** Return the underlying projection associated with the controller. */
  Projection projection();

  /** Return the value of the minimum element in the model. */
  float minValue();

  /** Return the value of the maximum element in the model. */
  float maxValue();

  /** Return the value of the reference data element in the model. */
  float referenceValue();

  /** Return the computed width to provide to the renderer. */
  float width();

  /** Return the computed depth to provide to the renderer. */
  float depth();

  /** Return the computed height to provide to the renderer. */
  float height();

}
