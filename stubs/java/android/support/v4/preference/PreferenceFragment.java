// Stand-in for the v4 PreferenceFragment, which no registry serves: it hands on to the served
// com.github.machinarius:preferencefragment, a support-library PreferenceFragment.
package android.support.v4.preference;

public class PreferenceFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {
}
