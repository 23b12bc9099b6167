package lib.helpers;

public class GeometryHelper {

    /**
     * Convertit un angle en degrés (ex. 90°) en degré grad (100grad)
     * @param degrees l'angle en degrés
     * @return l'angle en degré grad
     */
    public static int degToGrad (int degrees) {
        // Rounds to a whole grad, e.g. 10° gives 11.11, returned as 11.
        return Math.round(degrees * 400.0F / 360.0F);
    }

    /**
     * Convertit un angle en degré grad (ex. 100grad) en degrés (90°)
     * @param grads l'angle en degré grad
     * @return l'angle en degrés
     */
    public static int gradToDeg (int grads) {
        return Math.round(grads * 360.0F / 400.0F);
    }

    /**
     * Obtient les coordonnées d'un point à partir des coordonnées d'un autre point, une longueur et un angle (comptés depuis le nord dans le sens des aiguilles d'une montre)
     * @param departXY Coordonnées du point d'origine [x: float, y: float]
     * @param length Longueur à partir du point d'origine
     * @param angle Angle à partir du nord dans le sens des aiguilles d'une montre
     * @return Coordonnées du point d'arrivée [x: float, y: float]
     */
    public static float[] getDstXY (float[] departXY, float length, float angle) {
        // Turns the clockwise compass angle into a counter-clockwise one. From [0,0] with length
        // 10, angle 0 gives [10,0] and angle 90 gives about [0,-10].
        angle = 360 - GeometryHelper.deg0to360(angle);
        return new float[] {
                (float)(departXY[0] + ( Math.cos(angle*Math.PI/180) * length )),
                (float)(departXY[1] + ( Math.sin(angle*Math.PI/180) * length ))
        };
    }

    /**
     * Obtient l'angle entre 2 points par rapport à l'axe des ordonnées y (comptés depuis le nord dans le sens des aiguilles d'une montre) et la longuer entre ces deux points
     * @param departXY Coordonnées du point d'origine [x: float, y: float]
     * @param arriveeXY Coordonnées du point d'arrivée [x: float, y: float]
     * @return Angle et longueur [angle: float, longueur: float]
     */
    public static float[] getAngleAndLengthFromPoints (float[] departXY, float[] arriveeXY) {
        float xDiff = arriveeXY[0] - departXY[0];
        float yDiff = arriveeXY[1] - departXY[1];

        float length = (float) Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2));

        // Obtenir l'angle de cette diagonale
        float angle = 0;
        // Identical points (length 0) fall in this branch and end up with angle 270.
        if (xDiff == 0) {
            angle = 90;
        }
        else if (yDiff == 0) {
            angle = 0;
        }
        else {
            // Reference angle in [0, 90] against the x axis. The quadrant is applied by the
            // branches below.
            angle = (float) (Math.atan2(Math.abs(yDiff), Math.abs(xDiff)) * 180 / Math.PI);
        }

        if (xDiff < 0 && yDiff < 0) {
            angle = 180 + angle;
        }
        else if (xDiff < 0) {
            angle = 180 - angle;
        }
        else if (yDiff < 0) {
            angle = 360 - angle;
        }

        // Makes the angle clockwise to match getDstXY. The range is (0, 360], so a point straight
        // along +x gives 360, not 0.
        angle = 360 - angle;

        return new float[] {angle,length};
    }

    /**
     * Normalises to [0, 360), e.g. -30 gives 330 and 720 gives 0. The loop steps 360 at a time, so
     * iterations grow with the magnitude.
     */
    public static float deg0to360 (float angle) {
        while(angle < 0 || angle >= 360) {
            angle += (angle < 0) ? 360 : -360;
        }
        return angle;
    }

}
