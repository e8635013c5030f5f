// Stand-in for Minecraft's AdvancementProgress.
package net.minecraft.advancements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/** One player's progress on one advancement: a progress entry per criterion. */
public class AdvancementProgress {
    private final AdvancementRequirements requirements;
    private final Map<String, CriterionProgress> criteria = new LinkedHashMap<>();

    /**
     * Makes one progress entry per criterion name here, unlike Minecraft, whose
     * AdvancementProgress starts empty and gets its criteria from update(requirements).
     */
    public AdvancementProgress(AdvancementRequirements requirements) {
        this.requirements = requirements;
        for (List<String> group : requirements.requirements()) {
            for (String name : group) {
                criteria.put(name, new CriterionProgress());
            }
        }
    }

    public @Nullable CriterionProgress getCriterion(String name) {
        return criteria.get(name);
    }

    /** True when the criterion exists and was not done before. */
    public boolean grantProgress(String name) {
        CriterionProgress progress = criteria.get(name);
        if (progress == null || progress.isDone()) {
            return false;
        }
        progress.grant();
        return true;
    }

    public boolean isDone() {
        if (requirements.requirements().isEmpty()) {
            return false;
        }
        return requirements.requirements().stream()
                .allMatch(group -> group.stream().anyMatch(name -> criteria.get(name).isDone()));
    }
}
