-- Datos del ejemplo (stubs/java/ejemplo/EjemploServidor): una entidad gestora, una demandante con
-- su demanda y un tipo de comunicación por carta (medio 4) con la carta de texto libre.
INSERT INTO API_ENTI_GEST_INT (ETG_ID, ETG_COD, ETG_NOM_COM, ETG_TLF, ETG_VIA_COD, ETG_NOM_VIA, ETG_NUM_VIA, ETG_MUN_COD, ETG_CPS_COD)
  VALUES (1, '0801', 'Oficina de Treball Barcelona Centre', '934000000', 'CL', 'Mallorca', '10', '08019', '08009');
INSERT INTO API_PERS_INT (PER_COD, PER_TIP_DOC, PER_NUM_DOC, PER_LET_DOC, PER_NOM, PER_APE_1, PER_APE_2, PER_COR_ELE,
    CCAA_PER_IND_CON, PAI_RES_COD, VIA_RES_COD, PER_NOM_VIA_RES, PER_NUM_VIA_RES, MUN_RES_COD, CPS_RES_COD)
  VALUES (1, 'D', '12345678', 'Z', 'Anna', 'Puig', 'Soler', 'anna.puig@example.org',
    'N', '724', 'CL', 'Gran de Gràcia', '5', '08019', '08012');
INSERT INTO API_DEMA_G1_INT (PER_COD, SIT_ADM_COD, CCAA_DEM_EST, CCAA_DEM_ETG_INS, CCAA_DEM_ETG_GES)
  VALUES (1, 'A', 'D', '1', '1');
INSERT INTO GES_COMU_CONF (GCC_ID, INF_ID, SMP_ID, GCC_TIP_MED_CON, GCC_DES_COR, GCC_DES, GCC_SSI_APL, GCC_FEC_INI)
  VALUES ('1', '1', '1', '4', 'CARTA_LLIURE', 'Carta de text lliure a la persona demandant', '00', DATE '2026-01-01');
