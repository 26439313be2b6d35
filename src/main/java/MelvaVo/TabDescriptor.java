package MelvaVo;

import org.apache.commons.lang.enums.Enum;

/**
 * Names a tab of a frame's tabbed panes, so that extensions can place their own tabs beside it.
 */
public final class TabDescriptor extends Enum
{
    /**
     * Commons-lang Enum identifies each constant by its name, so every name here must be unique.
     */
    public static final TabDescriptor DEFAULT_SEARCH = new TabDescriptor("defaultSearch");
    public static final TabDescriptor HEADER_INFO = new TabDescriptor("headerInfo");
    public static final TabDescriptor TEACHING_TABS = new TabDescriptor("teachingTabs");

    private TabDescriptor(String name)
    {
        super(name);
    }
}
