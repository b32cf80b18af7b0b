/*
 * Flips a y coordinate between top-down and bottom-up origins.
 */
package com.bratevia.game.math;

import android.graphics.PointF;

public final class PointUtil
{
	
    
	public static PointF toScreenPoint(int x, int y, int height)
    {
         PointF pnt = new PointF();
         pnt.x = x;
         // With height 480 and y 100 this gives 380, and y 0 maps to 480.
         pnt.y = height - y ;
         return pnt;
    }
}
