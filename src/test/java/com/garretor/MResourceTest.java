/*
 * Checks MResource's lookup of resource ids by type and name against the generated R ids, and
 * checks that lookups which miss give 0 from getIdByName and null from getIdsByName.
 */
package com.garretor;

import com.zalbezo.gp.utils.MResource;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MResourceTest extends SdkTestBase {

    @Test
    public void findsResourcesByName() {
        assertEquals(R.layout.dialog_message, MResource.getIdByName(activity, "layout", "dialog_message"));
        assertEquals(R.string.update_text, MResource.getIdByName(activity, "string", "update_text"));
        assertEquals(R.id.ey_message_tv, MResource.getIdByName(activity, "id", "ey_message_tv"));
    }

    @Test
    public void missingResourcesGiveZeroOrNull() {
        assertEquals(0, MResource.getIdByName(activity, "layout", "no_such_layout"));
        // A name that exists under another type still gives 0 here, so the type is part of the
        // match.
        assertEquals(0, MResource.getIdByName(activity, "raw", "dialog_message"));
        assertNull(MResource.getIdsByName(activity, "id", "ey_message_tv"));
        assertNull(MResource.getIdsByName(activity, "id", "no_such_id"));
    }
}
