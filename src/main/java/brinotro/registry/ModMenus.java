/*
 * Declares the mod's menu types in one deferred register under the brinotro namespace, with one
 * holder per screen. Each type is built through IMenuTypeExtension.create, whose factory receives
 * the window id, the player inventory and a network buffer. The client-side menu is therefore
 * constructed from extra data sent when the menu is opened. Three holders share the
 * CoreMachineMenu class and each passes its own type into the constructor. No MenuType exists
 * until MENUS is attached to the mod event bus and the menu registry fires.
 */
package brinotro.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import brinotro.alchemy.PlasmaAlchemistMenu;
import brinotro.battery.PlasmaBatteryMenu;
import brinotro.bridge.QuantumBridgeMenu;
import brinotro.charger.PlasmaChargerMenu;
import brinotro.combustion.CombustionGeneratorMenu;
import brinotro.display.DisplayMenu;
import brinotro.display.SpecimenMenu;
import brinotro.distiller.ExperienceDistillerMenu;
import brinotro.drone.DroneMenu;
import brinotro.exosuit.ExosuitTableMenu;
import brinotro.factory.CellFactoryMenu;
import brinotro.fluid.FluidGeneratorMenu;
import brinotro.fluid.FluidTankMenu;
import brinotro.forcefield.ForceFieldMenu;
import brinotro.freezer.CryoFreezerMenu;
import brinotro.gauntlet.GauntletMenu;
import brinotro.infuser.ArcaneInfuserMenu;
import brinotro.machine.CoreMachineMenu;
import brinotro.machine.GeneratorMenu;
import brinotro.matter.MatterMenu;
import brinotro.planter.PlanterMenu;
import brinotro.reactor.ReactorMenu;
import brinotro.refinery.OreRefineryMenu;
import brinotro.renewable.RenewableMenu;
import brinotro.replication.ReplicationChamberMenu;
import brinotro.research.ResearchLabMenu;
import brinotro.techtable.AutoTechTableMenu;
import brinotro.techtable.TechTableMenu;

/** 全部菜单类型注册 */
public final class ModMenus {

    /**
     * Every holder below is registered here, and the second argument supplies the namespace, so
     * GENERATOR gets the ID brinotro:generator.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "brinotro");

    /**
     * The constructor reference must fit the (id, inventory, buffer) factory shape that create
     * expects; a constructor without the buffer parameter would not compile here.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GeneratorMenu>> GENERATOR = MENUS.register("generator",
            () -> IMenuTypeExtension.create(GeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CombustionGeneratorMenu>> COMBUSTION_GENERATOR = MENUS.register(
            "combustion_generator", () -> IMenuTypeExtension.create(CombustionGeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ReactorMenu>> REACTOR = MENUS.register("reactor",
            () -> IMenuTypeExtension.create(ReactorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PlasmaBatteryMenu>> PLASMA_BATTERY = MENUS.register(
            "plasma_battery", () -> IMenuTypeExtension.create(PlasmaBatteryMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<FluidGeneratorMenu>> FLUID_GENERATOR = MENUS.register(
            "fluid_generator", () -> IMenuTypeExtension.create(FluidGeneratorMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<FluidTankMenu>> FLUID_TANK = MENUS.register("fluid_tank",
            () -> IMenuTypeExtension.create(FluidTankMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PlasmaChargerMenu>> PLASMA_CHARGER = MENUS.register("plasma_charger",
            () -> IMenuTypeExtension.create(PlasmaChargerMenu::new));
    /**
     * The registry name differs from the field name: the ID is renewable_generator, and that is
     * the name lookups and data files must use.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<RenewableMenu>> RENEWABLE = MENUS.register("renewable_generator",
            () -> IMenuTypeExtension.create(RenewableMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ArcaneInfuserMenu>> ARCANE_INFUSER = MENUS.register("arcane_infuser",
            () -> IMenuTypeExtension.create(ArcaneInfuserMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ReplicationChamberMenu>> REPLICATION_CHAMBER = MENUS.register(
            "replication_chamber", () -> IMenuTypeExtension.create(ReplicationChamberMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ExperienceDistillerMenu>> EXPERIENCE_DISTILLER = MENUS.register(
            "experience_distiller", () -> IMenuTypeExtension.create(ExperienceDistillerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<PlasmaAlchemistMenu>> PLASMA_ALCHEMIST = MENUS.register(
            "plasma_alchemist", () -> IMenuTypeExtension.create(PlasmaAlchemistMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<QuantumBridgeMenu>> QUANTUM_BRIDGE = MENUS.register("quantum_bridge",
            () -> IMenuTypeExtension.create(QuantumBridgeMenu::new));
    /**
     * The ID is force_field_generator, not the field name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ForceFieldMenu>> FORCE_FIELD = MENUS.register("force_field_generator",
            () -> IMenuTypeExtension.create(ForceFieldMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<DroneMenu>> DRONE = MENUS.register("drone",
            () -> IMenuTypeExtension.create(DroneMenu::new));
    /**
     * The ID is plasma_gauntlet, which differs from the field name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GauntletMenu>> GAUNTLET = MENUS.register("plasma_gauntlet",
            () -> IMenuTypeExtension.create(GauntletMenu::new));
    /**
     * CoreMachineMenu is reused across several types, so the factory hands over this holder's own
     * type. The lambda reads TEMPORAL_ACCELERATOR only when a menu is built, after the holder has
     * been assigned, so the self-reference is never read during class initialisation.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CoreMachineMenu>> TEMPORAL_ACCELERATOR = MENUS.register(
            "temporal_accelerator", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CoreMachineMenu(ModMenus.TEMPORAL_ACCELERATOR.get(), id, inv, buf)));
    /**
     * Follows the same pattern as TEMPORAL_ACCELERATOR; the type argument is the only thing this
     * factory passes that tells the CoreMachineMenu types apart.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CoreMachineMenu>> DIMENSIONAL_PORTAL = MENUS.register(
            "dimensional_portal", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CoreMachineMenu(ModMenus.DIMENSIONAL_PORTAL.get(), id, inv, buf)));

    public static final DeferredHolder<MenuType<?>, MenuType<PlanterMenu>> PLANTER = MENUS.register("planter",
            () -> IMenuTypeExtension.create(PlanterMenu::new));
    /**
     * The ID is matter_machine, which differs from the field name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<MatterMenu>> MATTER = MENUS.register("matter_machine",
            () -> IMenuTypeExtension.create(MatterMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ResearchLabMenu>> RESEARCH_LAB = MENUS.register("research_lab",
            () -> IMenuTypeExtension.create(ResearchLabMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ExosuitTableMenu>> EXOSUIT_TABLE = MENUS.register("exosuit_table",
            () -> IMenuTypeExtension.create(ExosuitTableMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<SpecimenMenu>> SPECIMEN = MENUS.register("specimen",
            () -> IMenuTypeExtension.create(SpecimenMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<DisplayMenu>> DISPLAY = MENUS.register("display",
            () -> IMenuTypeExtension.create(DisplayMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<AutoTechTableMenu>> AUTOMATED_TECH_TABLE = MENUS.register(
            "automated_tech_table", () -> IMenuTypeExtension.create(AutoTechTableMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<CryoFreezerMenu>> CRYO_FREEZER = MENUS.register("cryo_freezer",
            () -> IMenuTypeExtension.create(CryoFreezerMenu::new));
    public static final DeferredHolder<MenuType<?>, MenuType<CellFactoryMenu>> CELL_FACTORY = MENUS.register("cell_factory",
            () -> IMenuTypeExtension.create(CellFactoryMenu::new));

    /**
     * The ID is ore_refinery_controller, which differs from the field name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<OreRefineryMenu>> ORE_REFINERY = MENUS.register("ore_refinery_controller",
            () -> IMenuTypeExtension.create(OreRefineryMenu::new));
    /**
     * A third CoreMachineMenu type, again passing its own holder's type, which is resolved only
     * when a menu is created.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<CoreMachineMenu>> OXYGEN_GENERATOR = MENUS.register("oxygen_generator",
            () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new CoreMachineMenu(ModMenus.OXYGEN_GENERATOR.get(), id, inv, buf)));

    public static final DeferredHolder<MenuType<?>, MenuType<TechTableMenu>> TECH_TABLE = MENUS.register("tech_table",
            () -> IMenuTypeExtension.create(TechTableMenu::new));

    private ModMenus() {
    }
}
