/*
 * Integer identifiers for four views, numbered consecutively from zero.
 */
package veldatix.info.phonopedia;

public class ViewIds {
        public final static int FIRST_VIEW = 0;
        public final static int SECOND_VIEW = 1;
        public final static int THIRD_VIEW = 2;
        public final static int FOURTH_VIEW = 3;
}
