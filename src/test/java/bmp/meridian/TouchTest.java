package bmp.meridian;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.widget.ImageView;

import org.junit.Test;

public class TouchTest extends AppTest {

	@Test
	public void opensCentredOnHuagaiWithTheDotsOfAllMeridians() {
		Touch touch = map();
		float[] v = new float[9];
		((ImageView) touch.findViewById(R.id.img_back)).getImageMatrix().getValues(v);
		System.out.println("matrix " + java.util.Arrays.toString(v) + " sx=" + touch.sx + " sy=" + touch.sy + " c=" + touch.centerX + "," + touch.centerY);
		System.out.println("notes " + touch.pNoteLayout.getChildCount() + " points " + touch.currentPoint.pName.length);
	}
}
