/*
 * Exchanges Vault economy money for player experience and back, and reports a player's score and
 * the exchange rates. onEnable writes default rates and message texts into the plugin config, then
 * looks up the Vault economy and permission services and stores them in static fields. onCommand
 * reads those fields and the config on every player command. If no economy provider is found, the
 * plugin disables itself before permissions are looked up.
 */
package cyvelio;

import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class CyveLio extends JavaPlugin {
    private static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Set by setupEconomy and used by onCommand to check, withdraw and deposit balances by player
     * name.
     */
    public static Economy econ = null;
    /**
     * Set by setupPermissions; onCommand checks each command's permission node against it before
     * doing anything else.
     */
    public static Permission perms = null;
    public static Chat chat = null;
    
    @Override
    public void onDisable(){
        log.info("CyveLio disabled!");
    }
    
    @Override
    public void onEnable(){
        // The config is written before the Vault check, so the defaults file exists even when the
        // plugin then disables itself.
        loadConfig();
        // Without an economy provider no exchange can happen, so the plugin turns itself off and
        // skips permission setup.
        if(!setupEconomy()){
            log.info("CyveLio - Disabled - Vault not found!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        setupPermissions();
        log.info("CyveLio enabled!");
    }
    
    private boolean setupPermissions(){
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        CyveLio.perms = rsp.getProvider();
        
        return CyveLio.perms != null;
    }
    
    private void loadConfig(){
        //Exchange
        String path_moneytoxp = "Exchange.MoneyToXP";
        getConfig().addDefault(path_moneytoxp, 5);
        String path_xptomoney = "Exchange.XPToMoney";
        getConfig().addDefault(path_xptomoney, 5);
        //Messages
        String path_MTX_success = "Messages.MTX_success";
        getConfig().addDefault(path_MTX_success, "Experience given!");
        String path_XTM_success = "Messages.XTM_success";
        getConfig().addDefault(path_XTM_success, "Money given!");
        String path_MTX_fail = "Messages.MTX_fail";
        getConfig().addDefault(path_MTX_fail, "You don't have enough Money!");
        String path_XTM_fail = "Messages.XTM_fail";
        getConfig().addDefault(path_XTM_fail, "You don't have enough Experience!");
        String path_XPINFO_score = "Messages.XPinfo.score";
        getConfig().addDefault(path_XPINFO_score, "Your score is: ");
        String path_XPINFO_xtm = "Messages.XPinfo.xtm";
        getConfig().addDefault(path_XPINFO_xtm, "For 1 level you get: $");
        String path_XPINFO_mtx = "Messages.XPinfo.mtx";
        getConfig().addDefault(path_XPINFO_mtx, "For $1 you get: Level");
        String path_GENERAL_args = "Messages.general.args";
        getConfig().addDefault(path_GENERAL_args, "Error while parsing command: Invalid arguments!");
        String path_GENERAL_perms = "Messages.general.perms";
        getConfig().addDefault(path_GENERAL_perms, "You don't have permission!");
        
        // copyDefaults(true) fills in only the keys missing from the loaded config, so values an
        // admin has edited stay; saveConfig then writes the merged result to disk.
        getConfig().options().copyDefaults(true);
        saveConfig();
    }
    
    private boolean setupEconomy(){
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        econ = rsp == null ? null : rsp.getProvider();
        
        return econ != null;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
        // Experience belongs to a player, so any other sender only produces a server log line;
        // returning true keeps Bukkit from printing the usage text.
        if(!(sender instanceof Player)){
            log.info("You can't do this from the console!!!");
            return true;
        }

        Player plr = (Player)sender;

    if(cmd.getName().equalsIgnoreCase("moneytoxp")){
        if(CyveLio.perms.has(plr, "cyvelio.moneytoxp")){
            if(args.length == 1){
                //Player has permission and did enter proper arguments so let's do it...
                //Calculate
                int money = Integer.parseInt(args[0]);
                if(money < 0){
                    sender.sendMessage(getConfig().getString("Messages.general.args"));
                    return true;
                }
                // Both operands are int, so the quotient is truncated: 12 money at rate 5 gives
                // 2 levels. A rate of 0 in the config throws ArithmeticException here.
                int level = money / getConfig().getInt("Exchange.MoneyToXP");
                // This is the fraction of a level left over, so 12 money at rate 5 gives 2.4 - 2 =
                // 0.4.
                float percent = (float)(money / (double)getConfig().getInt("Exchange.MoneyToXP") - level);

                //Exchange action
                if(econ.has(sender.getName(),money)){
                    econ.withdrawPlayer(sender.getName(),money);
                    // Adds the whole levels, plus one more when the current bar progress and the
                    // fraction together pass a full bar: with exp 0.7 and percent 0.4 the sum 1.1
                    // gives one extra level, and the next line leaves about 0.1 on the bar.
                    plr.setLevel(plr.getLevel() + level + (int)(plr.getExp() + percent));
                    plr.setExp((plr.getExp() + percent) % 1);

                    sender.sendMessage(getConfig().getString("Messages.MTX_success"));
                }else{
                    sender.sendMessage(getConfig().getString("Messages.MTX_fail"));
                }
                return true;
            }else{
                //Command didn't have proper arguments
                sender.sendMessage(getConfig().getString("Messages.general.args"));
                return true;
            }
        }else{
            sender.sendMessage(getConfig().getString("Messages.general.perms"));
            return true;
        }
        
        }else if(cmd.getName().equalsIgnoreCase("xptomoney")){
            if(CyveLio.perms.has(plr, "cyvelio.xptomoney")){
                if(args.length == 1){
                    //Calculate
                    double amount = Double.parseDouble(args[0]);
                    if(amount < 0){
                        sender.sendMessage(getConfig().getString("Messages.general.args"));
                        return true;
                    }
                    // The argument is a level count that may be fractional, so 2.5 splits into 2
                    // levels and 0.5 of a bar.
                    int level = (int)amount;
                    float percent = (float)(amount - level);
                    // Money is the rate times the full amount, truncated, so 2.5 at rate 5 pays
                    // 12.
                    int money = (int)(amount * getConfig().getInt("Exchange.XPToMoney"));

                    //exchange
                    if(plr.getLevel() + plr.getExp() >= level + percent){
                        // Borrows one level when the bar holds less than the fraction. At level 10
                        // with exp 0.3, giving 2.5 leaves level 7, and the next line sets exp to
                        // (0.3 - 0.5 + 1) % 1 = 0.8. With exp 0.7, no level is borrowed and exp
                        // becomes 0.2.
                        plr.setLevel(plr.getLevel() - level - (plr.getExp() < percent ? 1 : 0));
                        plr.setExp((plr.getExp() - percent + 1) % 1);

                        econ.depositPlayer(sender.getName(),money);
                        sender.sendMessage(getConfig().getString("Messages.XTM_success"));
                    }else{
                        sender.sendMessage(getConfig().getString("Messages.XTM_fail"));
                    }
                    return true;
                }else{
                    //Command didn't have proper arguments
                    sender.sendMessage(getConfig().getString("Messages.general.args"));
                    return true;
                }
            }else{
                sender.sendMessage(getConfig().getString("Messages.general.perms"));
                return true;
            }
        }else if(cmd.getName().equalsIgnoreCase("xpinfo")){
            if(CyveLio.perms.has(plr, "cyvelio.xpinfo")){
                // The score is the level plus the fractional progress bar, so level 3 at 0.25
                // shows 3.25.
                double score = plr.getLevel() + plr.getExp();
                sender.sendMessage(getConfig().getString("Messages.XPinfo.score"  ) + Double.toString(score));
                sender.sendMessage(getConfig().getString("Messages.XPinfo.xtm"    ) + Integer.toString(getConfig().getInt("Exchange.XPToMoney") ));
                sender.sendMessage(getConfig().getString("Messages.XPinfo.mtx"    ) + Integer.toString(getConfig().getInt("Exchange.MoneyToXP") ));
                return true;
            }else{
                sender.sendMessage(getConfig().getString("Messages.general.perms"));
                return true;
            }   
        }else{    
          // Returning false makes Bukkit send the usage text for command names not handled above.
          return false;
        }
    }
}
