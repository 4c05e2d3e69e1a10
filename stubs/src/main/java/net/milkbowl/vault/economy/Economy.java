// Stands in for Vault's API.
package net.milkbowl.vault.economy;

/**
 * Only three of Vault's many Economy methods are declared here.
 */
public interface Economy {
    boolean has(String playerName, double amount);

    EconomyResponse withdrawPlayer(String playerName, double amount);

    EconomyResponse depositPlayer(String playerName, double amount);
}
