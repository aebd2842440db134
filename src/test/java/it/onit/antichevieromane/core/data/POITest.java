/*
 * Checks that POI parses coordinates in degrees, minutes and seconds with either ASCII or
 * typographic marks, and that a point set from numbers survives clone.
 */
package it.onit.antichevieromane.core.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class POITest {

    @Test
    public void parsesDegreesMinutesAndSecondsWithEitherMarks() {
        POI bridge = (POI) Utils.fromJson("{\"type\":\"POI\",\"id\":\"p\",\"lat\":\"44°03'45\\\"\",\"lng\":\"12°33'49.5\\\"\"}");
        // 44°03'45" is 44 + 3/60 + 45/3600 = 44.0625.
        assertEquals(44.0625, bridge.getGeoPoint().latitude, 1e-9);
        assertEquals(12 + (33 + 49.5 / 60) / 60, bridge.getGeoPoint().longitude, 1e-9);

        POI typographic = new POI();
        typographic.setGeoPoint("44°17’08’’ 11°53’00’’");
        assertEquals(44 + (17 + 8 / 60.0) / 60, typographic.getGeoPoint().latitude, 1e-9);
        assertEquals(11 + 53 / 60.0, typographic.getGeoPoint().longitude, 1e-9);

        // A string holding only a latitude has no second part to read, so parsing throws.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> new POI().setGeoPoint("44°03'45\""));

        // A point set from numbers, as from a cursor, goes with a copy.
        POI fromNumbers = new POI();
        fromNumbers.setGeoPoint(44.0625, 12.5);
        assertEquals(44.0625, ((POI) fromNumbers.clone()).getGeoPoint().latitude, 0);
    }
}
