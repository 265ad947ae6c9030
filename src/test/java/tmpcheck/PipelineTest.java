package tmpcheck;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class) @org.robolectric.annotation.Config(application = android.app.Application.class)
public class PipelineTest {
  @Test public void res() {
    assertEquals("Video", RuntimeEnvironment.getApplication().getString(com.pritenor.video.R.string.app_name));
    android.support.v7.app.AppCompatActivity a = org.robolectric.Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
    assertNotNull(a);
  }
}
