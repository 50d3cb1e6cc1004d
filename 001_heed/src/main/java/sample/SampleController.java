/*
 * A default plot controller preset for the samples: after the base constructor runs, it allows
 * camera changes and turns on debug GL.
 */
package sample;

import com.jogamp.opengl.GLAutoDrawable;

import heed.plot3d.DefaultController;
import heed.plot3d.Model;
import heed.plot3d.Projection;
import heed.plot3d.Renderer;

class SampleController extends DefaultController {

    SampleController(GLAutoDrawable autoDrawable, Model model, Renderer renderer, Projection projection) {
        super(autoDrawable, model, renderer, projection);
        this.setAllowCameraChanges(true);
        this.setEnableDebugGL(true);
    }

}
