/*
 * Holds user-facing texts, plus a few link and identifier strings, as enum constants whose
 * toString returns the text. A constant can therefore be concatenated, or passed wherever a String
 * is expected. Many constants are built from earlier ones: SUPPORT embeds SUPPORT_MAIL, and error
 * texts append SUPPORT or EXCEPTION_SERVER. These concatenations run once during class
 * initialization, in declaration order, so a constant can only embed constants declared above it.
 */
package fr.fendavik.gd.tools;

public enum Messages {
    // PARAMETRES
    /* ONGLETS INFOS - AIDE */
    HTTP_CGU("http://www.wineapp.example/cgu.htm"),
    /**
     * APP_ID must stay above the two rating links, which copy its text into their own during
     * initialization.
     */
    APP_ID("fr.fendavik.gd"),
    /**
     * Messages.APP_ID is turned into its text through toString. Because the reference is
     * qualified, moving APP_ID below this line would still compile but would splice in "null"
     * instead of the id.
     */
    GOOGLE_PLAY_APP_RATE("market://details?id=" + Messages.APP_ID),
    URL_APP_RATE("https://play.google.com/store/apps/details?id=" + Messages.APP_ID),
    /**
     * SUPPORT starts with a newline, so when it is appended to another message it begins on its
     * own line. It copies SUPPORT_MAIL's text, which is why SUPPORT_MAIL is declared first on this
     * line.
     */
    SUPPORT_MAIL("support@wineapp.example"), SUPPORT("\nSi le problème persiste, merci de vérifier que vous utilisez bien la dernière version disponible de l'application. Vous pouvez également contacter l'équipe support en envoyant un e-mail à " + SUPPORT_MAIL + "."),

    // INFORMATIONS
    /* INFORMATIONS GENERALES */
    INFORMATION_TRIAL_MODE("La création d'un compte (simple et gratuit) permet :\n" +
            "- d'accéder directement à la recherche des magasins les plus proches\n" +
            "- d'accéder à des fonctionnalités supplémentaires\n" +
            "- ..."),
    /**
     * Both trial-mode texts end with the full INFORMATION_TRIAL_MODE list, so editing that list
     * changes all three constants.
     */
    INFORMATION_TRIAL_MODE_START("Utilisation de l'application en mode découverte.\n" + INFORMATION_TRIAL_MODE),
    INFORMATION_TRIAL_MODE_NO_ACCESS("L'utilisation de l'application en mode découverte ne permet pas de bénéficier de cette fonctionnalité.\n" + INFORMATION_TRIAL_MODE),

    INFORMATION_REBOOT("Redémarrage de l'application suite à une longue période d'inactivité"),
    INFORMATION_NOT_AVAILABLE("Cette fonctionnalité sera ajoutée dans une version ultérieure de l'application.\n" +
                              "Pensez à vérifier les mises à jour disponibles régulièrement.\n" +
                              "Merci de noter l'application afin de nous aider à l'améliorer."),

    /* INFORMATIONS COMMUNICATION SERVEUR */
    INFORMATION_NEW_USER("Félicitations, vous venez de créer votre compte !\n" +
            "Vous allez recevoir un e-mail de finalisation de votre inscription d'ici quelques minutes (pensez à vérifier votre dossier SPAM), merci de bien vouloir suivre les instructions indiquées.\n" +
            "Votre accès à l'ensemble des fonctionnalités de l'application est pour l'instant limité à 24 heures, dans l'attente de la validation de votre adresse e-mail. Passé ce délai, votre compte sera automatiquement bloqué.\n" +
            "Si vous ne recevez pas l'e-mail de confirmation, merci d'envoyer un e-mail à " + SUPPORT_MAIL + "."
    ),
    INFORMATION_RESET_PSWD("Demande de réinitialisation prise en compte.\n" +
                                 "Vous allez recevoir un e-mail à @@MAIL@@ contenant un mot de passe provisoire d'ici quelques minutes (pensez à vérifier votre dossier SPAM).\n" +
                                 "Si vous ne recevez pas l'e-mail de réinitialisation, merci d'envoyer un e-mail à " + SUPPORT_MAIL + "."),

    /* INFORMATIONS LOCALISATION */
    INFORMATION_LOCATION_GPS("Vous n'avez pas autorisé la localisation par le réseau !\n" +
                             "La localisation par le GPS uniquement peut-être particulièrement longue, voir impossible si vous n'êtes pas à l'extérieur avec une vue dégagée.\n" +
                             "Vous pouvez activer la localisation par le réseau pour accélérer la localisation en vous rendant dans les paramètres de localisation de votre téléphone."),

    /* INFORMATIONS MAIL */
    INFORMATION_EMAIL("Aucune messagerie n'a été trouvée sur ce téléphone.\n" +
                      "Veuillez envoyer un e-mail à " + SUPPORT_MAIL + " pour contacter l'équipe support."),

    // ERREURS
    /* ERREURS CONTROLES GENERIQUES */
    CONTROL_INTERNET_ACCESS("Accès à Internet impossible\nVeuillez vérifier votre connexion à Internet puis réessayer."),
    /**
     * Generic control texts, like this one and the internet-access one above, have no SUPPORT
     * suffix.
     */
    CONTROL_AGE("L'application n'est pas accessible aux mineurs."),

    // INSTALLATION
    PROGRESS_DIALOG_USER_CREATION_START("Connexion au serveur en cours, veuillez patienter"),
    PROGRESS_DIALOG_INSTALLATION_START("Déclaration du téléphone en cours, veuillez patienter"),

    // LOG-IN
    PROGRESS_DIALOG_USER_CONNEXION_START("Connexion au serveur en cours, veuillez patienter"),
    /**
     * Progress texts come one constant per operation, even where the wording repeats, so each
     * operation's text can be changed without touching the others.
     */
    PROGRESS_DIALOG_RESET_PSWD_START("Connexion au serveur en cours, veuillez patienter"),

    // USER_INFOS
    PROGRESS_DIALOG_GET_USER_INFOS_START("Connexion au serveur en cours, veuillez patienter"),
    PROGRESS_DIALOG_UPDATE_USER_INFOS_START("Connexion au serveur en cours, veuillez patienter"),
    PROGRESS_DIALOG_UPDATE_USER_PSWD_START("Connexion au serveur en cours, veuillez patienter"),
    // STORES
    PROGRESS_DIALOG_LOCALISATION_START("Localisation en cours, veuillez patienter"),
    PROGRESS_DIALOG_GET_STORES_START("Recherche des magasins les plus proches, veuillez patienter"),
    PROGRESS_DIALOG_ADVERTISING_START("Connexion au serveur en cours, veuillez patienter"),

    // WINES_LIST
    PROGRESS_DIALOG_GET_WINES_START("Recherche des vins correspondant à vos attentes, veuillez patienter"),
    PROGRESS_DIALOG_SET_SELECTED_WINE_START("Connexion au serveur en cours, veuillez patienter"),

    /* INTERRUPTIONS PAR L'UTILISATEUR */
    PROGRESS_DIALOG_INSTALLATION_ONCANCEL("Interruption demandée !"),
    /**
     * Paired with the ONCANCEL constant above. Going by the wording, ONCANCEL announces that a
     * stop was requested and CANCELLED reports that it happened; the same pair repeats for each
     * operation below.
     */
    PROGRESS_DIALOG_INSTALLATION_CANCELLED("L'installation a été interrompue !"),

    PROGRESS_DIALOG_CONNEXION_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_CONNEXION_CANCELLED("La connexion au serveur a été interrompue !"),
    PROGRESS_DIALOG_USER_CREATION_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_USER_CREATION_CANCELLED("La connexion au serveur a été interrompue !"),
    PROGRESS_DIALOG_RESET_PSWD_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_RESET_PSWD_CANCELLED("La connexion au serveur a été interrompue !"),

    PROGRESS_DIALOG_GET_USER_INFOS_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_GET_USER_INFOS_CANCELLED("La connexion au serveur a été interrompue !"),

    PROGRESS_DIALOG_UPDATE_USER_INFOS_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_UPDATE_USER_INFOS_CANCELLED("La connexion au serveur a été interrompue !"),
    PROGRESS_DIALOG_UPDATE_USER_PSWD_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_UPDATE_USER_PSWD_CANCELLED("La connexion au serveur a été interrompue !"),

    /**
     * The localisation step has a single CANCEL text rather than an ONCANCEL and CANCELLED pair.
     */
    PROGRESS_DIALOG_LOCALISATION_CANCEL("La localisation a été interrompue !"),
    PROGRESS_DIALOG_GET_STORES_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_GET_STORES_CANCELLED("La connexion au serveur a été interrompue !"),
    PROGRESS_DIALOG_ADVERTISING_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_ADVERTISING_CANCELLED("La connexion au serveur a été interrompue !"),

    PROGRESS_DIALOG_GET_WINES_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_GET_WINES_CANCELLED("La connexion au serveur a été interrompue !"),
    PROGRESS_DIALOG_SET_SELECTED_WINE_ONCANCEL("Interruption demandée !"),
    PROGRESS_DIALOG_SET_SELECTED_WINE_CANCELLED("La connexion au serveur a été interrompue !"),

    /* ALERTES */
    /* DIALOGUES MODALES */
    ALERT_DIALOG_CLOSE_BUTTON("Fermer"),
    /**
     * Button captions for modal alerts; they carry no SUPPORT suffix.
     */
    ALERT_DIALOG_RAZ_BUTTON("Supprimer ce filtre"),

    /* REPONSES SERVEUR */
    ERROR_UNEXPLAINED_BEHAVIOR("(Erreur n°785)\nComportement innattendu, veuillez réessayer." + SUPPORT),
    ERROR_APP_REBOOT("(Erreur n°7)\nLa page actuelle rencontre des difficultés, celle-ci doit fermer." + SUPPORT),

    /**
     * Base text for the server exception family. Each variant below puts its own numbered tag and
     * a newline in front. For example, EXCEPTION_SERVER_IO becomes its tag line, then this
     * sentence, then the SUPPORT paragraph.
     */
    EXCEPTION_SERVER("Problème lors de la communication avec le serveur, veuillez réessayer." + SUPPORT),
    /**
     * Each variant copies EXCEPTION_SERVER's full text once, so only the tags differ and SUPPORT
     * appears exactly once per text.
     */
    EXCEPTION_SERVER_CLIENT_PROTOCOL("(Erreur n°986)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_ILLEGAL_ARGUMENT("(Erreur n°323)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_UNSUPPORTED_ENCODING("(Erreur n°523)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_SOCKET("(Erreur n°230)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_IO("(Erreur n°157)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_JSON("(Erreur n°900)\n" + EXCEPTION_SERVER),
    EXCEPTION_SERVER_CLASS_CAST("(Erreur n°10)\n" + EXCEPTION_SERVER),

    /**
     * The last literal ends with no separator, and SUPPORT's leading newline provides the line
     * break before the support paragraph.
     */
    REQUEST_ANSWER_BAD_TOKEN("La connexion automatique à votre compte a échoué.\n" +
            "Veuillez vous reconnecter.\n" +
            "Si vous avez créé votre compte récemment, celui-ci est peut-être bloqué suite à la non validation de votre adresse e-mail. Avez-vous pensé à vérifier le dossier SPAM de votre boite e-mail ?" + SUPPORT),
    REQUEST_ANSWER_CONNEXION_FAILED("La connexion a échoué.\n" +
                                "Veuillez vérifier que votre identifiant et/ou mot de passe sont corrects." + SUPPORT),
    REQUEST_ANSWER_USER_CREATION_FAILED("La création du compte a échoué.\n" +
                                    "Êtes-vous certain de ne pas déjà avoir créé un compte avec cette adresse e-mail ?" + SUPPORT),
    REQUEST_ANSWER_GET_USER_INFOS_CREATION_FAILED("La connexion à votre compte a échoué.\n" +
                                    "Veuillez réessayer." + SUPPORT),
    REQUEST_ANSWER_NO_STORE_AVAILALBE("Aucun magasin disponible dans votre secteur.\n" +
                                      "Êtes-vous certain d'être à proximité d'un supermarché ?" + SUPPORT),
    /**
     * Unlike the store text above, this one ends without SUPPORT, so it shows no support
     * paragraph.
     */
    REQUEST_ANSWER_NO_WINE_AVAILALBE("Aucun vin correspondant à vos attentes.\n" +
                                     "Veuillez modifier vos critères.\n" +
                                     "Pensez à noter l'application afin de nous aider à développer notre base de données."),
    /**
     * A success text kept with the server answers; it and the wrong-password text after it have no
     * SUPPORT suffix.
     */
    REQUEST_ANSWER_ACCOUNT_UPDATED("Mise à jour effectuée avec succès"),
    REQUEST_ANSWER_WRONG_PSWD("Mot de passe actuel incorrect"),

    /* EXCEPTIONS */
    /* EXCEPTIONS PREFERENCES */
    EXCEPTION_PREFERENCES_COMMIT("Veuillez vous assurer qu'il reste de l'espace disponible sur le téléphone." + SUPPORT),
    EXCEPTION_PREFERENCES_COMMIT_CONNEXION("Impossible de sauvegarder les identifiants de connexion.\n" + EXCEPTION_PREFERENCES_COMMIT),
    EXCEPTION_PREFERENCES_COMMIT_INSTALLATION("Impossible de sauvegarder les paramètres de l'application.\n" + EXCEPTION_PREFERENCES_COMMIT),
    EXCEPTION_PREFERENCES_COMMIT_USER_CREATION("Impossible de sauvegarder les paramètres du compte.\n" + EXCEPTION_PREFERENCES_COMMIT),

    /* EXCEPTIONS LOCALISATION */
    EXCEPTION_LOCALISATION_IMPOSSIBLE("Impossible de vous localiser.\n" +
                                      "Aucun de vos outils de localisation (GPS, réseau, WIFI) ne semble être activé et/ou fonctionnel.\n" +
                                      "Veuillez vérifier que vous avez bien autorisé l'utilisation des outils de localisation dans les propriétés de votre téléphone puis relancez l'application." + SUPPORT),
    /**
     * This text and the impossible-location one above end with SUPPORT; the two notices after it
     * are short and carry none.
     */
    EXCEPTION_LOCALISATION_FAILED("Echec de la localisation.\n" +
                                  "Pour une raison indéterminée, la localisation de votre téléphone n'est pas possible actuellement, veuillez réessayer.\n" +
                                  "Veuillez noter que l'activation de la localisation haute précision (GPS, WIFI et réseau) peut probablement résoudre ce problème." + SUPPORT),
    EXCEPTION_LOCALISATION_TOO_LONG("Localisation anormalement longue ...\n" + "Avez vous activé l'ensemble des outils de localisation (WIFI, réseau et GPS) ?"),
    EXCEPTION_LOCALISATION_USE_LAST("Utilisation de la dernière position connue.\n" + "La localisation continue en arrière plan afin d'obtenir une position plus précise"),

    /* CONTROLE DES CHAMPS */
    EXCEPTION_MISSING_FIELDS("Des informations sont manquantes. Veuillez vérifier que tous les champs sont renseignés"),

    /* CONTROLE DE VALIDITE DES CHAMPS */
    LOG_NOT_VALID("Informations incorrectes et/ou incomplètes"),
    /**
     * Field-check texts, like the missing-fields one above, carry no SUPPORT suffix.
     */
    LOG_NOT_VALID_EMAIL("Adresse e-mail non valide"),
    /**
     * Only the wording of the password rule lives here; this enum checks no field values. A change
     * to where the rule is enforced leaves this text out of date unless it is edited too.
     */
    LOG_NOT_VALID_PSWD("Mot de passe non valide.\n" +
                       "Votre mot de passe doit contenir au moins 6 caractères dont 1 chiffre"),
    LOG_NOT_VALID_AGE("Age non valide.\n" + "Vous devez être majeur pour utiliser cette application"),
    LOG_NOT_VALID_CGU("Vous devez accepter les CGU pour pouvoir utiliser l'application"),
    LOG_NOT_VALID_LEGAL_CONTROL("Tous les champs doivent être renseignés"),

    // E-Mail support
    SUPPORT_EMAIL_OBJECT(""),
    SUPPORT_EMAIL_DESC("Envoyer un e-mail à l'équipe support"),
    /**
     * A body template framed by two dashed lines that asks the user to keep what appears above it;
     * it ends with a newline.
     */
    SUPPORT_EMAIL_BODY("------------------------------------------------------\n" +
                       "Merci de ne pas supprimer les informations ci-dessus.\n" +
                       "\nVeuillez décrire votre problème ci-dessous le plus précisement possible afin de permettre à notre équipe de vous apporter son support dans les meilleurs conditions.\n" +
                       "N'oubliez pas de renseigner l'objet de l'e-mail afin de faciliter son traitement.\n" +
                       "------------------------------------------------------\n");

    // Texte associé au message
    private String message;

    // Constructeur
    Messages(String message) {
        // Set once for each constant during class initialization. There is no setter, so every
        // text stays fixed while the app runs.
        this.message = message;
    }

    /**
     * Returning the text rather than the constant name makes concatenation and string APIs yield
     * the wording; name() still gives the identifier.
     */
    @Override
    public String toString() {
        return message;
    }
}
